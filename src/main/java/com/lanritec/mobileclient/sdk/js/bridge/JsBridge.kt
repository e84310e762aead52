/*
 * Lets a web view plugin expose named functions and properties that PMCWebView.Bridge looks up
 * when the page calls or reads them. Events still go out through the wrapped plugin.
 */
package com.lanritec.mobileclient.sdk.js.bridge

import com.lanritec.mobileclient.sdk.plugins.PluginEvent
import com.lanritec.mobileclient.sdk.plugins.webview.WebViewPlugin

/**
 * A web view plugin whose functions and properties the page reaches by name.
 */
interface JsBridge : WebViewPlugin {
    fun getPlugin(): WebViewPlugin

    fun getProperties(): Map<String, JsProperty>

    fun getFunctions(): Map<String, JsFunction>

    override fun dispatchEvent(event: PluginEvent) = getPlugin().dispatchEvent(event)
}
