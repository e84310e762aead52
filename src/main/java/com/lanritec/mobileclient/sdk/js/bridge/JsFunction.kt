/*
 * The page calls this through the bridge; promise is null when the page awaits no result.
 */
package com.lanritec.mobileclient.sdk.js.bridge

import com.lanritec.mobileclient.sdk.js.JsPromise
import com.lanritec.mobileclient.sdk.js.JsValue

interface JsFunction {
    fun call(nativeArguments: List<JsValue>, promise: JsPromise?)
}
