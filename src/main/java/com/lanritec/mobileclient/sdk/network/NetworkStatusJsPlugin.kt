/*
 * Both classes forward dispatchEvent to the web view's Bridge, so their events reach the page as
 * pmcPage.dispatch calls.
 */
package com.lanritec.mobileclient.sdk.network

import com.lanritec.mobileclient.sdk.plugins.webview.WebViewPlugin
import com.lanritec.mobileclient.sdk.webview.PMCWebView

class NetworkStatusBridge(webView: PMCWebView) : WebViewPlugin by webView.bridge

class NetworkStatusJsPlugin(bridge: NetworkStatusBridge) : WebViewPlugin by bridge
