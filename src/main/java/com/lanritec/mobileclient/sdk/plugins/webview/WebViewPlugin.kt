/*
 * Implementations send events to the page, most of them by delegating to PMCWebView.Bridge.
 */
package com.lanritec.mobileclient.sdk.plugins.webview

import com.lanritec.mobileclient.sdk.plugins.PluginEvent

/**
 * A plugin of one PMCWebView; its events go to the page.
 */
interface WebViewPlugin {
    fun dispatchEvent(event: PluginEvent)
}
