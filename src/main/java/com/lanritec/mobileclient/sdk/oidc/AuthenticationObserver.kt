/*
 * Called by Authentication; reportError may pass a null error.
 */
package com.lanritec.mobileclient.sdk.oidc

interface AuthenticationObserver {
    fun onSessionExpired(session: OidcSession)

    fun onSessionError(session: OidcSession, error: Throwable?)
}
