/*
 * Both classes pass each WebViewPlugin call on to the web view's bridge.
 */
package com.lanritec.mobileclient.sdk.documents

import com.lanritec.mobileclient.sdk.plugins.webview.WebViewPlugin
import com.lanritec.mobileclient.sdk.webview.PMCWebView

/**
 * The delegate webView.bridge is read once, at construction.
 */
class DocumentsWebBridge(webView: PMCWebView) : WebViewPlugin by webView.bridge

class DocumentsJsPlugin(bridge: DocumentsWebBridge) : WebViewPlugin by bridge
