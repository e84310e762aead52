/*
 * Both classes forward dispatchEvent to the web view's Bridge, and so to the page.
 */
package com.lanritec.mobileclient.sdk.ui

import com.lanritec.mobileclient.sdk.plugins.webview.WebViewPlugin
import com.lanritec.mobileclient.sdk.webview.PMCWebView

class UiWebBridge(webView: PMCWebView) : WebViewPlugin by webView.bridge

class UiJsPlugin(bridge: UiWebBridge) : WebViewPlugin by bridge
