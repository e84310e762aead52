/*
 * Sends WebView navigation, page and error events to a list of WebViewListener objects. A shared
 * browser session manager also takes part in HTTP auth, HTTP errors and request interception.
 * Every dispatch loops over a copy of the list, so a listener can add listeners while an event is
 * being delivered. Query-style events such as URL override, file chooser and interception stop at
 * the first listener that claims them, while notifications reach every listener. The chrome client
 * feeds progress and file chooser events in through the public dispatch methods.
 */
package com.lanritec.mobileclient.sdk.webview

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.HttpAuthHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lanritec.mobileclient.sdk.PegaSdk
import com.lanritec.mobileclient.sdk.log.Logger
import com.lanritec.mobileclient.sdk.utils.url.UrlUtils

/**
 * Dispatches WebView events to the registered listeners
 */
class PMCWebViewClient : WebViewClient() {

    /**
     * Listeners are called in the order they were registered. There is no way to remove one, and a
     * listener added twice is called twice.
     */
    private val listeners: ArrayList<WebViewListener> = ArrayList()

    companion object {
        private const val TAG = "PMCWebViewClient"
    }

    fun addListener(listener: WebViewListener) {
        listeners += listener
    }

    /**
     * URLs that are not in-app are always opened externally and consumed. In-app URLs go to the
     * listeners only when there is no parent component or the parent declines them. The first
     * listener that returns true wins, and otherwise WebView loads the URL itself. A parent that
     * takes an in-app URL consumes it.
     */
    private fun dispatchUrlOverride(view: WebView?, uri: Uri?): Boolean {
        if (UrlUtils.isInAppUrl(uri)) {
            // This is null when the view is not a PMCWebView, and then the listeners decide.
            val parentComponent = (view as? PMCWebView)?.parentComponent
            if (parentComponent == null || !parentComponent.shouldHandleUrl(uri)) {
                // Iterating over a snapshot keeps the loop valid even if a listener registers
                // another listener during dispatch.
                ArrayList(listeners).forEach {
                    if (it.shouldOverrideUrl(view, uri)) {
                        return true
                    }
                }
                return false
            }
            return true
        }
        UrlUtils.openExternal(uri)
        return true
    }


    /**
     * All listeners are notified, and none of them can stop the event.
     */
    fun dispatchProgress(view: WebView, newProgress: Int) {
        ArrayList(listeners).forEach {
            it.progressChanged(view, newProgress)
        }
    }

    fun dispatchFileChooser(
        webView: WebView, callback: ValueCallback<Array<Uri>>, params: WebChromeClient.FileChooserParams
    ): Boolean {
        ArrayList(listeners).forEach {
            if (it.fileChooser(webView, callback, params)) {
                return true
            }
        }
        return false
    }

    override fun onPageFinished(view: WebView, url: String) {
        ArrayList(listeners).forEach {
            it.onPageFinished(view, url)
        }
        super.onPageFinished(view, url)
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        ArrayList(listeners).forEach {
            it.onPageStarted(view, url, favicon)
        }
        super.onPageStarted(view, url, favicon)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        ArrayList(listeners).forEach {
            it.onReceivedError(view, request, error)
        }
        super.onReceivedError(view, request, error)
    }

    override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) {
        // Only the realm and the view are passed on. The handler is not passed, and neither the
        // listeners nor super see this event.
        PegaSdk.instance.browserSessionManager.handleHttpError(authError = realm, view = view as? PMCWebView)
    }

    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
        val status = errorResponse.statusCode
        val reason = errorResponse.reasonPhrase
        // Dummy responses are dropped before the session manager or any listener sees them.
        if (BrowserSessionManager.isDummyResponse(status, reason)) {
            Logger.info(TAG, "Dummy http error response emitted after browser session establish failure, ignoring")
            return
        }
        // When the session manager reports that it handled the error, both the listeners and super
        // are skipped.
        if (PegaSdk.instance.browserSessionManager.onHttpError(request, errorResponse, view as? PMCWebView)) {
            return
        }
        ArrayList(listeners).forEach {
            it.onReceivedHttpError(view, request, errorResponse)
        }
        super.onReceivedHttpError(view, request, errorResponse)
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest): WebResourceResponse? {
        // The first non-null response wins. The session manager is asked only when every listener
        // returns null, and a null from it lets WebView load the request normally.
        ArrayList(listeners).forEach { listener ->
            val response = listener.interceptRequest(view, request)
            if (response != null) {
                return response
            }
        }
        return PegaSdk.instance.browserSessionManager.interceptRequest(request, view as? PMCWebView)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A null request becomes a null Uri, which dispatchUrlOverride checks with isInAppUrl.
        return dispatchUrlOverride(view, request?.url)
    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // A null URL returns false, so WebView loads it itself.
        return if (url == null) false else dispatchUrlOverride(view, Uri.parse(url))
    }
}
