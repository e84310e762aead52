/*
 * Reacts to authentication events by clearing the SDK's browser session. It reaches the main
 * activity only through the weakReference delegate.
 */
package com.lanritec.mobileclient.lib

import com.lanritec.mobileclient.sdk.PegaSdk
import com.lanritec.mobileclient.sdk.oidc.AuthenticationObserver
import com.lanritec.mobileclient.sdk.oidc.OidcSession
import com.lanritec.mobileclient.sdk.utils.weakReference

/**
 * When the session ends while the main activity lives, its browser session ends too, so the
 * portal's cookies do not outlive the session.
 */
internal class MainActivityObserver(activity: MainActivity) : AuthenticationObserver {
    private val activity by weakReference(activity)

    override fun onSessionExpired(session: OidcSession) = endBrowserSession()

    /**
     * The error itself is not used, so an error is handled like expiry.
     */
    override fun onSessionError(session: OidcSession, error: Throwable?) = endBrowserSession()

    private fun endBrowserSession() {
        if (activity != null) PegaSdk.instance.browserSession().clearSession()
    }
}
