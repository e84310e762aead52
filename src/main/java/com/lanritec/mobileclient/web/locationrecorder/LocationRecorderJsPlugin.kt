/*
 * Every WebViewPlugin call on either type lands on the web view's bridge, with the plugin going
 * through the bridge wrapper it is given.
 */
package com.lanritec.mobileclient.web.locationrecorder

import com.lanritec.mobileclient.sdk.plugins.webview.WebViewPlugin
import com.lanritec.mobileclient.sdk.webview.PMCWebView

class LocationRecorderWebBridge(webView: PMCWebView) : WebViewPlugin by webView.bridge

class LocationRecorderJsPlugin(bridge: LocationRecorderWebBridge) : WebViewPlugin by bridge
