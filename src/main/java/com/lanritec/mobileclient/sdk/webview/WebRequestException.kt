package com.lanritec.mobileclient.sdk.webview

import android.webkit.WebResourceRequest

/**
 * Carries the WebView request that failed.
 */
class WebRequestException(val request: WebResourceRequest) : Exception("Request failed: ${request.url}")
