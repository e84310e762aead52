/*
 * Reacts to WebView load failures by logging them and, in some cases, covering the page with an
 * in-app no-connection error that offers a retry. Both callbacks build their log text first and
 * then decide whether to show the error: network errors are shown unless the URL contains
 * "/PRPushServlet/", and HTTP errors are shown for the main frame or a 503. The retry action
 * resets the shared error state on pegaCore, blanks the page and reloads it.
 */
package com.lanritec.mobileclient.web.layout

import android.os.Build
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.lanritec.mobileclient.sdk.PegaCore
import com.lanritec.mobileclient.sdk.R
import com.lanritec.mobileclient.sdk.components.InAppError
import com.lanritec.mobileclient.sdk.log.Logger
import com.lanritec.mobileclient.sdk.webview.PMCWebView
import com.lanritec.mobileclient.sdk.webview.WebRequestException
import com.lanritec.mobileclient.sdk.webview.WebViewListener

internal class DefaultWebViewListener(private val pegaCore: PegaCore) : WebViewListener() {

    companion object {
        private const val TAG = "DefaultWebViewListener"
    }

    /**
     * WebResourceError.errorCode exists only from API 23 (M), so older devices log "?" in place of
     * the code.
     */
    private fun getErrorCodeText(e: WebResourceError) =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) e.errorCode.toString() else "?"

    private fun showConnectionError(webView: PMCWebView, request: WebResourceRequest) {
        webView.parentComponent.showError(
            InAppError(
                InAppError.Icon.NO_CONNECTION,
                webView.context.getString(R.string.error_message_no_connection),
                webView.context.getString(R.string.error_button_try_again),
                WebRequestException(request)
            ) {
                // The retry clears the error state before the page is blanked and reloaded.
                pegaCore.errorState.reset()
                webView.clearView()
                webView.reload()
            })
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        Logger.error(TAG, "Error during loading page for request: ${request.url}, error: ${getErrorCodeText(error)}")

        val url = request.url.toString()
        // A failed request whose URL contains this segment is only logged. Any other URL shows the
        // error, whether it is the main frame or a sub-resource.
        if ("/PRPushServlet/" !in url) {
            // The cast throws ClassCastException if this listener is attached to a plain WebView.
            showConnectionError(view as PMCWebView, request)
        }
    }

    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
        Logger.error(
            TAG,
            "Error during loading web resource, code: ${errorResponse.statusCode}, reason: ${errorResponse.reasonPhrase}, url: ${request.url}")

        // HTTP errors of sub-resources are ignored, except HTTP 503; main frame errors are always shown.
        if (request.isForMainFrame || errorResponse.statusCode == 503) {
            showConnectionError(view as PMCWebView, request)
        }
    }
}
