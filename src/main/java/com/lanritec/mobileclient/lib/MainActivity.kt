/*
 * Base activity for the main screen. onCreate binds the SDK to its lifecycle, adds an
 * authentication observer and enables push auto-init when configured. It then attaches observers
 * for authentication, browser-session errors and PIN handling before securing the screen.
 * Subclasses supply session restart and error display, which the browser-session observer calls
 * with entries of InAppCommonErrorInfo.
 */
package com.lanritec.mobileclient.lib

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.messaging.FirebaseMessaging
import com.lanritec.mobileclient.lib.configuration.ConfigurationProvider
import com.lanritec.mobileclient.lib.security.ScreenSecurity
import com.lanritec.mobileclient.sdk.PegaSdk
import com.lanritec.mobileclient.sdk.components.InAppError
import com.lanritec.mobileclient.sdk.log.Logger
import com.lanritec.mobileclient.sdk.webview.PMCWebView

abstract class MainActivity : AppCompatActivity() {

    companion object {
        /**
         * The concrete activity class comes from ActivityRegistry, so callers need not know the
         * subclass; showPin is read back in onCreate and defaults to false when absent.
         */
        fun createIntent(context: Context, showPin: Boolean): Intent {
            return Intent(context, ActivityRegistry.from(context).mainActivity.java)
                .putExtra("showPin", showPin)
        }

        /**
         * Tablets, as flagged by the DeviceConfig.isTablet boolean resource, keep whatever
         * orientation they had; only other devices are forced to portrait.
         */
        fun lockPortrait(activity: Activity) {
            if (!activity.resources.getBoolean(DeviceConfig.isTablet)) {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    abstract fun restartSession()

    abstract fun showInAppError(error: InAppError, webView: PMCWebView? = null)

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers added here still get this lifecycle's onCreate callback, which is where
        // MainAuthenticationObserver and MainBrowserSessionObserver capture this activity.
        setUp()
        lifecycle.addObserver(MainAuthenticationObserver())
        lifecycle.addObserver(MainBrowserSessionObserver())
        lifecycle.addObserver(MainPinObserver(intent.getBooleanExtra("showPin", false)))
        ScreenSecurity.secure(this)
    }

    /**
     * Only logs. The activity's intent is not replaced, so a showPin extra on the new intent has
     * no effect.
     */
    protected override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Logger.info("MainActivity", "New intent received")
    }

    private fun setUp() {
        PegaSdk.instance().bindLifecycle(lifecycle)
        PegaSdk.instance().authentication().addObserver(MainActivityObserver(this))

        if (ConfigurationProvider.isPushEnabled) {
            FirebaseMessaging.getInstance().isAutoInitEnabled = true
        }
    }

    enum class InAppCommonErrorInfo(
            private val messageRes: Int,
            private val buttonLabelRes: Int,
            override val icon: InAppError.Icon? = null) : InAppErrorInfo {
        SESSION_EXPIRED_INFO(R.string.session_expired, R.string.session_expired_button),
        SECURE_CONNECTION_INFO(R.string.secure_connection_error, R.string.error_button, InAppError.Icon.ERROR),
        AUTHSERVICE_DISABLED_INFO(R.string.authservice_disabled_error, R.string.error_button, InAppError.Icon.NO_ACCESS),
        NO_CONNECTION_INFO(R.string.no_connection_error, R.string.error_button, InAppError.Icon.NO_CONNECTION),
        INTERNAL_ERROR_INFO(R.string.internal_error, R.string.error_button),
        COMMON_ERROR_INFO(R.string.common_error, R.string.error_button);

        override val message: Int
            get() = messageRes

        override val buttonLabel: Int
            get() = buttonLabelRes
    }

    interface InAppErrorInfo {
        val message: Int
        val buttonLabel: Int
        val icon: InAppError.Icon?
    }
}
