/*
 * logout runs as a coroutine on the SDK scope, with only the server calls on the IO dispatcher.
 */
package com.lanritec.mobileclient.sdk

import com.lanritec.mobileclient.sdk.log.Logger
import com.lanritec.mobileclient.sdk.oidc.task.AuthTokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

internal class SessionManager {

    /**
     * Ends the session on the server, then locally, and reports the error to the authentication
     * observers. A null error is a plain logout.
     */
    fun logout(error: Throwable?) = PegaSdk.instance.scope.launch {
        val browserSession = PegaSdk.instance.browserSession()
        withContext(Dispatchers.IO) {
            try {
                browserSession.logOffOnServer()?.close()
                browserSession.logoutOnServer().close()
            } catch (e: IOException) {
                // Only IOException is caught, so an unreachable server still leads to the local
                // cleanup below.
                Logger.warn("SessionManager", "Logout on the server failed", e)
            }
        }
        // Local state is cleared only after both server calls have returned or failed.
        browserSession.clearSession()
        AuthTokenManager.INSTANCE.clearAll()
        PegaSdk.instance.authentication().reportError(error)
    }
}
