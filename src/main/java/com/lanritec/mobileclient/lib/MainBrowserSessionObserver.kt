/*
 * Turns browser-session errors into either an in-app error or a session restart for the main
 * activity. It tracks how long the app last spent paused, so an expired session after a long
 * absence restarts silently instead of showing a message. Portal and permission failures go to
 * authentication as a BrowserSessionException, and MainAuthenticationObserver's getErrorMessageId
 * recognises both.
 */
package com.lanritec.mobileclient.lib

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.lanritec.mobileclient.lib.configuration.ConfigurationProvider
import com.lanritec.mobileclient.sdk.PegaSdk
import com.lanritec.mobileclient.sdk.components.InAppError
import com.lanritec.mobileclient.sdk.log.Logger
import com.lanritec.mobileclient.sdk.webview.BrowserSessionErrorInfo
import com.lanritec.mobileclient.sdk.webview.BrowserSessionErrorListener
import com.lanritec.mobileclient.sdk.webview.BrowserSessionException
import com.lanritec.mobileclient.sdk.webview.PMCWebView
import com.lanritec.mobileclient.sdk.webview.SessionErrorEvent

internal class MainBrowserSessionObserver : DefaultLifecycleObserver, BrowserSessionErrorListener {
    private lateinit var mainActivity: MainActivity

    /**
     * Zero until the first pause, which onResume treats as never having paused.
     */
    private var pausedAt = 0L
    private var backgroundDuration = 0L

    override fun onCreate(lifecycleOwner: LifecycleOwner) {
        mainActivity = lifecycleOwner as MainActivity
        PegaSdk.instance().browserSession().addObserver(this)
    }

    override fun onResume(owner: LifecycleOwner) {
        // Recomputed on each resume and left untouched on pause, so it always holds the length of
        // the most recent pause.
        backgroundDuration = if (pausedAt > 0) System.currentTimeMillis() - pausedAt else 0
    }

    override fun onPause(owner: LifecycleOwner) {
        pausedAt = System.currentTimeMillis()
    }

    override fun onDestroy(lifecycleOwner: LifecycleOwner) {
        PegaSdk.instance().browserSession().removeObserver(this)
    }

    override fun onSessionError(sessionError: SessionErrorEvent, webView: PMCWebView?) {
        // Error infos not listed here are ignored.
        when (sessionError.errorInfo) {
            BrowserSessionErrorInfo.PORTAL_ERROR, BrowserSessionErrorInfo.INSUFFICIENT_PERMISSIONS ->
                PegaSdk.instance().authentication().reportError(BrowserSessionException(sessionError.errorInfo))
            BrowserSessionErrorInfo.SECURE_CONNECTION -> {
                // With offline disabled, only the message is shown. With it enabled, a warning is
                // logged and the throwable and webView are also passed on to showInAppError.
                if (!ConfigurationProvider.instance.offlineSettings.getFlag().enabled) {
                    showConnectionErrorInfo(MainActivity.InAppCommonErrorInfo.SECURE_CONNECTION_INFO)
                } else {
                    Logger.warn(TAG, "Could not establish secure connection to server in offline enabled app")
                    showConnectionErrorInfo(MainActivity.InAppCommonErrorInfo.SECURE_CONNECTION_INFO, sessionError.throwable, webView)
                }
            }
            BrowserSessionErrorInfo.NO_CONNECTION -> {
                if (!ConfigurationProvider.instance.offlineSettings.getFlag().enabled) {
                    showConnectionErrorInfo(MainActivity.InAppCommonErrorInfo.NO_CONNECTION_INFO)
                } else {
                    Logger.warn(TAG, "No network connection to server in offline enabled app")
                    showConnectionErrorInfo(MainActivity.InAppCommonErrorInfo.NO_CONNECTION_INFO, sessionError.throwable, webView)
                }
            }
            // After a long time in the background the session is restarted instead of showing an error
            BrowserSessionErrorInfo.SESSION_EXPIRED ->
                if (backgroundDuration < SESSION_MAX_EXPIRY_TIMEOUT_MS) {
                    // For example, a 30-minute pause gives 1,800,000 ms, below the 3,600,000 ms
                    // limit, so the expired message is shown; a 90-minute pause gives 5,400,000 ms
                    // and restarts the session.
                    showConnectionErrorInfo(MainActivity.InAppCommonErrorInfo.SESSION_EXPIRED_INFO)
                } else {
                    mainActivity.restartSession()
                }
            BrowserSessionErrorInfo.MOBILE_AUTHSERVICE_DISABLED -> showConnectionErrorInfo(MainActivity.InAppCommonErrorInfo.AUTHSERVICE_DISABLED_INFO)
            BrowserSessionErrorInfo.INTERNAL_ERROR -> showConnectionErrorInfo(MainActivity.InAppCommonErrorInfo.INTERNAL_ERROR_INFO)
            else -> Unit
        }
    }

    /**
     * Resolves the info's message and button label resources through the activity and hands
     * restartSession to InAppError as its trailing lambda. throwable and webview stay null except
     * in the offline-enabled branches.
     */
    private fun showConnectionErrorInfo(infoRes: MainActivity.InAppErrorInfo, throwable: Throwable? = null, webview: PMCWebView? = null) {
        val error = InAppError(
            infoRes.icon,
            mainActivity.getString(infoRes.message),
            mainActivity.getString(infoRes.buttonLabel),
            throwable
        ) { mainActivity.restartSession() }
        mainActivity.showInAppError(error, webview)
    }

    companion object {
        private const val TAG = "MainBrowserSessionObserver"

        /**
         * One hour: 60 * 60 * 1000 = 3,600,000 ms.
         */
        private const val SESSION_MAX_EXPIRY_TIMEOUT_MS = 60 * 60 * 1000L
    }
}
