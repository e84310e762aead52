/*
 * Both classes forward every WebViewPlugin call to the bridge the web view holds at construction.
 */
package com.lanritec.mobileclient.web.layout

import com.lanritec.mobileclient.sdk.plugins.webview.WebViewPlugin
import com.lanritec.mobileclient.sdk.webview.PMCWebView

class LayoutWebBridge(webView: PMCWebView) : WebViewPlugin by webView.bridge

class LayoutJsPlugin(bridge: LayoutWebBridge) : WebViewPlugin by bridge
