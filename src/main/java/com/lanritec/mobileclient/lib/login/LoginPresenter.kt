/*
 * BaseLoginActivity calls login on the IO dispatcher and maps each exception to its own message.
 */
package com.lanritec.mobileclient.lib.login

interface LoginPresenter {
    /**
     * Signs the user in; blocks, so it runs off the main thread. The server's refusal throws
     * OidcAuthException, a missing connection IOException.
     */
    fun login(user: String, password: String)
}
