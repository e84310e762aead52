/*
 * A named value that the bridge's get hands to the page as JSON.
 */
package com.lanritec.mobileclient.sdk.js.bridge

import com.lanritec.mobileclient.sdk.js.JsValue

interface JsProperty {
    fun getValue(): JsValue
}
