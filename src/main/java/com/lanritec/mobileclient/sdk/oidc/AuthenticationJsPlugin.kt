/*
 * Both classes forward dispatchEvent to the web view's Bridge, which sends the event to the page.
 */
package com.lanritec.mobileclient.sdk.oidc

import com.lanritec.mobileclient.sdk.plugins.webview.WebViewPlugin
import com.lanritec.mobileclient.sdk.webview.PMCWebView

class AuthenticationWebBridge(webView: PMCWebView) : WebViewPlugin by webView.bridge

class AuthenticationJsPlugin(bridge: AuthenticationWebBridge) : WebViewPlugin by bridge
