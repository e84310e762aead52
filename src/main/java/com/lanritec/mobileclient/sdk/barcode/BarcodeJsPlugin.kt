/*
 * Both classes hand every WebViewPlugin call, by delegation, on to the given web view's bridge.
 */
package com.lanritec.mobileclient.sdk.barcode

import com.lanritec.mobileclient.sdk.plugins.webview.WebViewPlugin
import com.lanritec.mobileclient.sdk.webview.PMCWebView

class BarcodeWebBridge(webView: PMCWebView) : WebViewPlugin by webView.bridge

class BarcodeJsPlugin(bridge: BarcodeWebBridge) : WebViewPlugin by bridge
