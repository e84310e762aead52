/*
 * Turns native values into JavaScript source text for calls into the page.
 */
package com.lanritec.mobileclient.sdk.js

import org.json.JSONObject

/**
 * A value passed between the page and native code; a null value is JavaScript's undefined.
 */
class JsValue(val value: Any? = null) {

    /**
     * Example: null gives undefined, 5 gives 5 and hi gives "hi". Values that JSONObject.wrap
     * cannot handle are quoted via toString.
     */
    fun toJson(): String = when (val wrapped = value?.let { JSONObject.wrap(it) }) {
        null -> if (value == null) "undefined" else JSONObject.quote(value.toString())
        is String -> JSONObject.quote(wrapped)
        else -> wrapped.toString()
    }

    companion object {
        fun undefined() = JsValue()
    }
}
