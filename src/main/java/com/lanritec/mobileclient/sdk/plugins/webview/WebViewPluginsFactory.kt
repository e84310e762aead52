/*
 * A global registry of plugin factories; each PMCWebView asks the one with the largest timestamp
 * for its plugin map.
 */
package com.lanritec.mobileclient.sdk.plugins.webview

import com.lanritec.mobileclient.sdk.webview.PMCWebView

/**
 * Each PMCWebView takes its plugins, by name, from the registered factory with the newest
 * timestamp.
 */
abstract class WebViewPluginsFactory {
    abstract val timestamp: Long

    abstract fun acquire(webView: PMCWebView): Map<String, WebViewPlugin>

    companion object {
        val factories = mutableListOf<WebViewPluginsFactory>()

        // Appends without checking for duplicates. A web view reads the list only once, lazily, so
        // a later registration misses views that have already read it.
        fun register(factory: WebViewPluginsFactory) {
            factories += factory
        }
    }
}
