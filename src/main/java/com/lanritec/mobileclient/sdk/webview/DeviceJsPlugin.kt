/*
 * Both classes forward dispatchEvent to the web view's Bridge, and so to the page.
 */
package com.lanritec.mobileclient.sdk.webview

import com.lanritec.mobileclient.sdk.plugins.webview.WebViewPlugin

class DeviceWebBridge(webView: PMCWebView) : WebViewPlugin by webView.bridge

class DeviceJsPlugin(bridge: DeviceWebBridge) : WebViewPlugin by bridge
