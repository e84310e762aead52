/*
 * Exception that carries a browser session error kind and uses its name as the message.
 */
package com.lanritec.mobileclient.sdk.webview

internal class BrowserSessionException(val errorInfo: BrowserSessionErrorInfo) : Exception(errorInfo.name)
