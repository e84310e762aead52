/*
 * Both classes forward every WebViewPlugin call, in the end to the given PMCWebView's bridge.
 */
package com.lanritec.mobile.offline.clientstore

import com.lanritec.mobileclient.sdk.plugins.webview.WebViewPlugin
import com.lanritec.mobileclient.sdk.webview.PMCWebView

class ClientStoreWebViewPlugin(webView: PMCWebView) : WebViewPlugin by webView.bridge

class ClientStoreJsPlugin(bridge: ClientStoreWebViewPlugin) : WebViewPlugin by bridge
