/*
 * Search's bridge and JavaScript plugin both forward every WebViewPlugin call to the web view's
 * bridge.
 */
package com.lanritec.mobileclient.web.search

import com.lanritec.mobileclient.sdk.plugins.webview.WebViewPlugin
import com.lanritec.mobileclient.sdk.webview.PMCWebView

class SearchWebBridge(webView: PMCWebView) : WebViewPlugin by webView.bridge

class SearchJsPlugin(bridge: SearchWebBridge) : WebViewPlugin by bridge
