/*
 * Connects WebView chrome events to the SDK: new windows, console output, geolocation prompts,
 * JavaScript dialogs, progress and file choosers. When a page opens a window, onCreateWindow asks
 * createWindowView for a WebView. That method first takes a request that the page's JavaScript
 * interface queued earlier; if one is found, it opens a child component from the parent and uses
 * that component's WebView. Otherwise it builds a bare WebView that sends every navigation to an
 * external browser. Progress and file chooser events are forwarded to the owning PMCWebView's
 * client, which passes them on to its listeners.
 */
package com.lanritec.mobileclient.sdk.webview

import android.content.Context
import android.net.Uri
import android.os.Message
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lanritec.mobileclient.sdk.components.WebViewComponent
import com.lanritec.mobileclient.sdk.log.Logger
import com.lanritec.mobileclient.sdk.permissions.Permissions
import com.lanritec.mobileclient.sdk.utils.url.UrlUtils

/**
 * Used to create new WebView window.
 */
class PMCWebChromeClient(private val context: Context, private val webView: PMCWebView) : WebChromeClient() {
    companion object {
        private const val TAG = "PMCWebChromeClient"
    }
    /**
     * Call child ViewComponent's WebView when creating new WebView
     */
    private fun createWindowView(): WebView {
        // A null result means there was no queued request, or the opened child was not a
        // WebViewComponent.
        val webViewComponent = findParentComponent()
        if (webViewComponent != null) {
            Logger.info(TAG, "New webView component with id=${webViewComponent.id} created.")
            return webViewComponent.webView
        } else {
            Logger.info(TAG, "Create new window without 'window.open' call")

            // This is a plain WebView rather than a PMCWebView, so it has no JavaScript interface,
            // parent component or listeners.
            val newWindow = WebView(context)

            // just display URL in Android's default browser if intercepted
            newWindow.webViewClient = ExternalUrlWebViewClient()

            return newWindow
        }
    }

    private fun findParentComponent(): WebViewComponent? {
        // Each call removes the oldest request queued by willOpen. A second window created without
        // another willOpen call therefore finds nothing and falls back to the bare window.
        val request = webView.jsInterface.pollPendingRequest()
        if (request != null) {
            // The request has already been consumed at this point, so a child that is not a
            // WebViewComponent makes the request disappear and leads to the bare-window fallback.
            return webView.parentComponent.openChild(request) as? WebViewComponent
        }
        Logger.warn("PMCWebView", "Cannot create WebViewComponent as ComponentInfo is missing")
        return null
    }

    override fun onCloseWindow(view: WebView?) {
        // This destroys the PMCWebView that owns this client, whichever view the argument names.
        webView.destroy()
        super.onCloseWindow(view)
    }

    override fun onConsoleMessage(message: ConsoleMessage): Boolean {
        // The tag uses the parent component's id, or "Console" when that id is null. Returning
        // true marks the message as handled.
        Logger.console("JS-${webView.parentComponent.id ?: "Console"}", message)
        return true
    }

    /**
     * Hands the WebView for a newly requested window to the transport
     */
    override fun onCreateWindow(
        view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message
    ): Boolean {
        // If obj is not a transport, no WebView is attached, but the message is still sent and
        // true is still returned.
        val windowTransport = resultMsg.obj as? WebView.WebViewTransport
        if (windowTransport != null) {
            windowTransport.webView = createWindowView()
        }
        // Sending the message returns the transport to WebView so it can load the new window into
        // the attached view.
        resultMsg.sendToTarget()
        return true
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String?, callback: GeolocationPermissions.Callback
    ) {
        // Permissions reports the result asynchronously through the adapter, which then answers
        // WebView's callback.
        Permissions.requestAsync(
            Permissions.locationPermissions,
            context,
            GeolocationPermissionCallback(callback, origin)
        )
    }

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        // Returning true means WebView shows no dialog of its own, so the result has to be
        // completed by JsDialogs.
        JsDialogs.alert(message, result, context)
        return true
    }

    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        JsDialogs.confirm(message, result, context)
        return true
    }

    override fun onJsPrompt(
        view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?
    ): Boolean {
        JsDialogs.prompt(message, defaultValue, result, context)
        return true
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        webView.pmcWebViewClient.dispatchProgress(view, newProgress)
        super.onProgressChanged(view, newProgress)
    }

    override fun onShowFileChooser(
        view: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        // Returns true only when a listener has taken the chooser. Otherwise WebView treats the
        // request as not handled.
        return webView.pmcWebViewClient.dispatchFileChooser(view, filePathCallback, fileChooserParams)
    }

    /**
     * Used to add Outside links click behavior. All links are loaded in the OS's default Browser.
     */
    class ExternalUrlWebViewClient : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // Every navigation is handed off and cancelled here, so this window never loads a page
            // itself. A null request passes a null Uri.
            UrlUtils.openExternal(request?.url)
            return true
        }

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (url != null) {
                // A null URL is still consumed, so nothing loads.
                UrlUtils.openExternal(Uri.parse(url))
            }
            return true
        }
    }

}
