/*
 * Gives every WebView callback a neutral default, so a listener overrides only the ones it
 * handles.
 */
package com.lanritec.mobileclient.sdk.webview

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

/**
 * Receives the events PMCWebViewClient dispatches; each does nothing unless overridden.
 */
abstract class WebViewListener {
    open fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {}

    open fun onPageFinished(view: WebView, url: String) {}

    open fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {}

    open fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {}

    /**
     * Null means this listener supplies no response of its own.
     */
    open fun interceptRequest(view: WebView?, request: WebResourceRequest): WebResourceResponse? = null

    /**
     * False means this listener does not take over the navigation.
     */
    open fun shouldOverrideUrl(view: WebView?, uri: Uri?) = false

    open fun progressChanged(view: WebView, newProgress: Int) {}

    /**
     * False means this listener did not handle the file choice.
     */
    open fun fileChooser(
        webView: WebView, callback: ValueCallback<Array<Uri>>, params: WebChromeClient.FileChooserParams
    ) = false
}
