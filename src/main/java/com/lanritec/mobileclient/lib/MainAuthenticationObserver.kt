/*
 * Ties the main activity's lifetime to authentication. While the activity exists, it listens for
 * OIDC session expiry and errors and runs SessionTimeoutMonitor. Either event sends the user to
 * the login screen with a message chosen from the error type, then finishes the main activity.
 */
package com.lanritec.mobileclient.lib

import android.content.Intent
import androidx.annotation.StringRes
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.lanritec.mobileclient.lib.login.BaseLoginActivity
import com.lanritec.mobileclient.lib.session.timeout.SessionTimeoutMonitor
import com.lanritec.mobileclient.sdk.PegaSdk
import com.lanritec.mobileclient.sdk.oidc.AuthenticationObserver
import com.lanritec.mobileclient.sdk.oidc.OidcErrors
import com.lanritec.mobileclient.sdk.oidc.OidcSession
import com.lanritec.mobileclient.sdk.webview.BrowserSessionErrorInfo
import com.lanritec.mobileclient.sdk.webview.BrowserSessionException

internal class MainAuthenticationObserver : DefaultLifecycleObserver, AuthenticationObserver {
    private lateinit var mainActivity: MainActivity

    override fun onCreate(lifecycleOwner: LifecycleOwner) {
        // The cast throws unless the owner is a MainActivity; a callback arriving before this line
        // would find mainActivity uninitialized.
        mainActivity = lifecycleOwner as MainActivity
        PegaSdk.instance().authentication().addObserver(this)
        SessionTimeoutMonitor.start()
    }

    override fun onDestroy(lifecycleOwner: LifecycleOwner) {
        PegaSdk.instance().authentication().removeObserver(this)
        SessionTimeoutMonitor.stop()
    }

    override fun onSessionExpired(session: OidcSession) {
        redirectToLogin(OidcErrors.SessionExpiredError.instance)
    }

    override fun onSessionError(session: OidcSession, error: Throwable?) {
        redirectToLogin(error)
    }

    private fun redirectToLogin(error: Throwable?) {
        mainActivity.run {
            // A null message id yields a null message. The flags reuse a login activity already on
            // the task and clear everything above it.
            val intent = BaseLoginActivity.createIntent(this, getErrorMessageId(error)?.let { getString(it) }, true)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }
    }

    @StringRes
    private fun getErrorMessageId(error: Throwable?): Int? {
        // For example, a BrowserSessionException carrying PORTAL_ERROR maps to
        // R.string.portal_error, while any other error, including null, gives null.
        return when (error) {
            is OidcErrors.SessionExpiredError -> R.string.session_expired
            is OidcErrors.AuthorizationError -> R.string.authorization_error
            is BrowserSessionException -> when (error.errorInfo) {
                BrowserSessionErrorInfo.PORTAL_ERROR -> R.string.portal_error
                BrowserSessionErrorInfo.INSUFFICIENT_PERMISSIONS -> R.string.insufficient_permissions_error
                else -> null
            }
            else -> null
        }
    }
}
