/*
 * Both classes forward every WebViewPlugin call, in the end to the given PMCWebView's bridge.
 */
package com.lanritec.mobileclient.lib.notifications

import com.lanritec.mobileclient.sdk.plugins.webview.WebViewPlugin
import com.lanritec.mobileclient.sdk.webview.PMCWebView

class NotificationsController(webView: PMCWebView) : WebViewPlugin by webView.bridge

class NotificationsJsPlugin(bridge: NotificationsController) : WebViewPlugin by bridge
