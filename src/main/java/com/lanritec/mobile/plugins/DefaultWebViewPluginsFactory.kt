/*
 * Builds, for a given PMCWebView, the map of named JavaScript-facing plugins that the web content
 * can reach. Like the application factory, it registers a new instance of itself from the
 * companion's init block when the class is initialized. Most entries pair a JsPlugin with a bridge
 * built on the same webView. The __application entry instead wraps a WebPlugin in a
 * WebViewJsBridge.
 */
package com.lanritec.mobile.plugins

import android.content.pm.PackageManager
import com.lanritec.mobile.offline.clientstore.ClientStoreJsPlugin
import com.lanritec.mobile.offline.clientstore.ClientStoreWebViewPlugin
import com.lanritec.mobileclient.lib.notifications.NotificationsController
import com.lanritec.mobileclient.lib.notifications.NotificationsJsPlugin
import com.lanritec.mobileclient.sdk.AnalyticsJsPlugin
import com.lanritec.mobileclient.sdk.AnalyticsWebBridge
import com.lanritec.mobileclient.sdk.barcode.BarcodeJsPlugin
import com.lanritec.mobileclient.sdk.barcode.BarcodeWebBridge
import com.lanritec.mobileclient.sdk.plugins.webview.WebViewPlugin
import com.lanritec.mobileclient.sdk.plugins.webview.WebViewPluginsFactory
import com.lanritec.mobileclient.sdk.documents.DocumentsJsPlugin
import com.lanritec.mobileclient.sdk.documents.DocumentsWebBridge
import com.lanritec.mobileclient.sdk.network.NetworkStatusBridge
import com.lanritec.mobileclient.sdk.network.NetworkStatusJsPlugin
import com.lanritec.mobileclient.sdk.oidc.AuthenticationJsPlugin
import com.lanritec.mobileclient.sdk.oidc.AuthenticationWebBridge
import com.lanritec.mobileclient.sdk.ui.UiJsPlugin
import com.lanritec.mobileclient.sdk.ui.UiWebBridge
import com.lanritec.mobileclient.sdk.webview.DeviceJsPlugin
import com.lanritec.mobileclient.sdk.webview.DeviceWebBridge
import com.lanritec.mobileclient.sdk.webview.PMCWebView
import com.lanritec.mobileclient.sdk.webview.WebPlugin
import com.lanritec.mobileclient.sdk.webview.WebViewJsBridge
import com.lanritec.mobileclient.web.layout.LayoutJsPlugin
import com.lanritec.mobileclient.web.layout.LayoutWebBridge
import com.lanritec.mobileclient.web.locationrecorder.LocationRecorderJsPlugin
import com.lanritec.mobileclient.web.locationrecorder.LocationRecorderWebBridge
import com.lanritec.mobileclient.web.search.SearchJsPlugin
import com.lanritec.mobileclient.web.search.SearchWebBridge

class DefaultWebViewPluginsFactory() : WebViewPluginsFactory() {

    companion object {
        init {
            register(DefaultWebViewPluginsFactory())
        }
    }

    /**
     * A fixed literal override of the base factory's timestamp; nothing in this class reads it.
     */
    override val timestamp = 1642662345207L

    /**
     * The annotation lets Java callers see PackageManager.NameNotFoundException as a checked
     * exception. The map is created anew on every call, so each call yields fresh plugin and
     * bridge objects bound only to the webView passed in, and no two calls share a bridge.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    override fun acquire(webView: PMCWebView): Map<String, WebViewPlugin> = mutableMapOf<String, WebViewPlugin>().apply {
        // Plugins are stored under these keys. All thirteen keys are distinct, so no put replaces
        // an earlier one; adding a duplicate key later would silently drop the earlier plugin.
        put("clientstore", ClientStoreJsPlugin(ClientStoreWebViewPlugin(webView)))
        put("notifications", NotificationsJsPlugin(NotificationsController(webView)))
        put("__network_status", NetworkStatusJsPlugin(NetworkStatusBridge(webView)))
        put("locationrecorder", LocationRecorderJsPlugin(LocationRecorderWebBridge(webView)))
        put("layout", LayoutJsPlugin(LayoutWebBridge(webView)))
        put("analytics", AnalyticsJsPlugin(AnalyticsWebBridge(webView)))
        put("__device", DeviceJsPlugin(DeviceWebBridge(webView)))
        put("barcode", BarcodeJsPlugin(BarcodeWebBridge(webView)))
        put("search", SearchJsPlugin(SearchWebBridge(webView)))
        put("__authentication", AuthenticationJsPlugin(AuthenticationWebBridge(webView)))
        put("__ui", UiJsPlugin(UiWebBridge(webView)))
        put("__application", WebViewJsBridge(WebPlugin(webView)))
        put("documents", DocumentsJsPlugin(DocumentsWebBridge(webView)))
    }
}
