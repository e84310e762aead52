/*
 * Copies the WebView's cookies for the request URL into the outgoing request's Cookie header.
 */
package com.lanritec.mobileclient.sdk.webview

import android.webkit.CookieManager
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the WebView's cookies of the request URL with the request.
 */
class LogoutInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val cookie = CookieManager.getInstance().getCookie(request.url.toString())
        // With no cookies the request goes out unchanged; otherwise header replaces any Cookie
        // header already set.
        return chain.proceed(cookie?.let { request.newBuilder().header("Cookie", it).build() } ?: request)
    }
}
