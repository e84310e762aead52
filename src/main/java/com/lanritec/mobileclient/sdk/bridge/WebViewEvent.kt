/*
 * A named event with optional data, such as the fabItemClick event that WebViewComponent
 * dispatches.
 */
package com.lanritec.mobileclient.sdk.bridge

class WebViewEvent(val name: String, val data: Any? = null)
