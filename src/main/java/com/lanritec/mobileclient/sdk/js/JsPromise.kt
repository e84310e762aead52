/*
 * resolve passes true and reject passes false as the second settle argument, after the id and
 * before the value.
 */
package com.lanritec.mobileclient.sdk.js

import com.lanritec.mobileclient.sdk.webview.PMCWebView

/**
 * Settles the page's promise of the given id.
 */
class JsPromise(private val webView: PMCWebView, private val id: String) {
    fun resolve(value: JsValue) = webView.bridge.callPage("settle", JsValue(id), JsValue(true), value)

    fun reject(value: JsValue) = webView.bridge.callPage("settle", JsValue(id), JsValue(false), value)
}
