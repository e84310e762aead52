/*
 * Both classes forward every WebViewPlugin call, in the end to the given PMCWebView's bridge.
 */
package com.lanritec.mobileclient.sdk

import com.lanritec.mobileclient.sdk.plugins.webview.WebViewPlugin
import com.lanritec.mobileclient.sdk.webview.PMCWebView

class AnalyticsWebBridge(webView: PMCWebView) : WebViewPlugin by webView.bridge

class AnalyticsJsPlugin(bridge: AnalyticsWebBridge) : WebViewPlugin by bridge
