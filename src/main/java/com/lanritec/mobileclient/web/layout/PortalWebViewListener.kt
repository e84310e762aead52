/*
 * Follows Portal WebView page loads and handles their failures. After a load that began with
 * onPageStarted finishes, it reads the activity-scoped PortalViewModel's navigation state and
 * sends one "navigationitemload" plugin event for each primary navigation item. The load state
 * keeps this to one pass per started load. A new observer registers on each finished load and
 * removes itself after its first value. Errors in the main frame log the user out through the SDK
 * session manager. Errors in sub-frames are only logged.
 */
package com.lanritec.mobileclient.web.layout

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lanritec.mobileclient.sdk.PegaSdk
import com.lanritec.mobileclient.sdk.log.Logger
import com.lanritec.mobileclient.sdk.plugins.PluginEvent
import com.lanritec.mobileclient.sdk.plugins.webview.WebViewPlugin
import com.lanritec.mobileclient.sdk.utils.weakReference
import com.lanritec.mobileclient.sdk.webview.BrowserSessionErrorInfo
import com.lanritec.mobileclient.sdk.webview.BrowserSessionException
import com.lanritec.mobileclient.sdk.webview.PMCWebView
import com.lanritec.mobileclient.sdk.webview.WebViewListener

internal class PortalWebViewListener(portalLayoutRef: PortalLayout) : WebViewListener() {

    companion object {
        private const val TAG = "PortalWebViewListener"
    }

    /**
     * Read through weakReference, so the value can be null and is checked on each use.
     */
    private val portalLayout by weakReference(portalLayoutRef)
    /**
     * Stays IDLE until the first onPageStarted. onPageFinished acts only in STARTED, so a finish
     * with no start before it, or a second finish, is ignored.
     */
    private var state = LoadState.IDLE

    override fun onPageFinished(view: WebView, url: String) {
        if (state != LoadState.STARTED) {
            return
        }
        // Set before the checks below, so an early return still uses up this load and a later
        // finish cannot dispatch for it.
        state = LoadState.FINISHED
        Logger.debug(TAG, "Portal WebView loaded")

        // check throws IllegalStateException if the view is not a PMCWebView.
        check(view is PMCWebView) { "PMCWebView expected, got ${view.javaClass.canonicalName}" }
        val portalLayout = portalLayout
        if (portalLayout == null) {
            Logger.warn(TAG, "Portal layout not available, navigation load events will not be dispatched.")
            return
        }
        val activity = portalLayout.activity
        if (activity == null) {
            Logger.warn(TAG, "Activity not available, navigation load events will not be dispatched.")
            return
        }
        val layoutPlugin = view.plugins["layout"]
        if (layoutPlugin == null) {
            Logger.warn(TAG, "Layout plugin not available, navigation load events will not be dispatched.")
            return
        }
        // ViewModelProvider(activity) scopes the view model to the activity, so this is the same
        // PortalViewModel that other code gets from that activity.
        val navState = ViewModelProvider(activity).get(PortalViewModel::class.java).navigationState
        // portalLayout serves as the LifecycleOwner, so delivery waits until it is active. The
        // observer may run at once if a value is already set.
        navState.observe(portalLayout, NavigationObserver(navState, this, layoutPlugin))
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        state = LoadState.STARTED
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        val descriptionText = "Error occurred during loading of Portal WebView for request: ${request.url}, error: ${error.errorCode}"
        if (request.isForMainFrame) {
            Logger.error(TAG, "$descriptionText for main frame, logging out.")
            // Any main-frame network error logs out with PORTAL_ERROR. No retry is offered.
            PegaSdk.instance.sessionManager.logout(BrowserSessionException(BrowserSessionErrorInfo.PORTAL_ERROR))
        } else {
            Logger.warn(TAG, "$descriptionText but not for main frame, ignoring. [${request.url}]")
        }
    }

    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
        val descriptionText = "HTTP error occurred during loading of Portal WebView with code=${errorResponse.statusCode}"
        if (!request.isForMainFrame) {
            Logger.warn(TAG, "$descriptionText but not for main frame, ignoring. [${request.url}]")
            return
        }
        Logger.error(TAG, "$descriptionText for main frame, logging out.")
        // For example, a main-frame 403 logs out with INSUFFICIENT_PERMISSIONS, while a 404 or a
        // 500 logs out with PORTAL_ERROR.
        val info = if (errorResponse.statusCode == 403) {
            BrowserSessionErrorInfo.INSUFFICIENT_PERMISSIONS
        } else {
            BrowserSessionErrorInfo.PORTAL_ERROR
        }
        PegaSdk.instance.sessionManager.logout(BrowserSessionException(info))
    }

    private enum class LoadState {
        IDLE,
        STARTED,
        FINISHED
    }

    // Dispatches the load events once, then stops observing.
    private class NavigationObserver(
        private val data: LiveData<NavigationState?>,
        private val listener: PortalWebViewListener,
        private val plugin: WebViewPlugin
    ) : Observer<NavigationState?> {

        /**
         * Only the first delivered value is used. If its model is non-null, each primary item's id
         * becomes one event's detail, so three items send three events. A null value or a null
         * model sends none.
         */
        override fun onChanged(value: NavigationState?) {
            val model = value?.navigationModel
            if (model != null) {
                Logger.debug(TAG, "Dispatching load events for primary navigation items")
                for (item in model.primaryItems) {
                    plugin.dispatchEvent(PluginEvent("navigationitemload", detail = item.id))
                }
            } else {
                Logger.warn(TAG, "Navigation model not available, navigation load events will not be dispatched.")
            }
            // Removed in both branches, so a null first value also ends observation for this load.
            data.removeObserver(this)
        }
    }
}
