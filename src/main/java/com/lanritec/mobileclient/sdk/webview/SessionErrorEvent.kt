/*
 * Pairs a browser session error kind with an optional, nullable cause.
 */
package com.lanritec.mobileclient.sdk.webview

internal class SessionErrorEvent(val errorInfo: BrowserSessionErrorInfo, val throwable: Throwable?)
