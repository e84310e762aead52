/*
 * Turns JSON text into plain Kotlin maps and lists through unwrap, which recurses into nested
 * objects and arrays.
 */
package com.lanritec.mobileclient.sdk.bridge.json

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A parsed JSON configuration: objects become maps and arrays lists. Text that is not a JSON
 * object is invalid and has no values.
 */
class JsonConfigParser private constructor(private val parsed: Map<String, Any?>?) {

    fun isValid() = parsed != null

    fun getValues() = parsed.orEmpty()

    companion object {
        @Suppress("UNCHECKED_CAST")
        fun parse(json: String?) = JsonConfigParser(
            try {
                // Null input gives no map, and text that is not a JSON object throws JSONException
                // below, so both make the parser invalid.
                json?.let { unwrap(JSONObject(it)) as Map<String, Any?> }
            } catch (e: JSONException) {
                null
            }
        )

        private fun unwrap(value: Any?): Any? = when (value) {
            is JSONObject -> value.keys().asSequence().associateWith { unwrap(value.opt(it)) }
            is JSONArray -> List(value.length()) { unwrap(value.opt(it)) }
            // JSON null becomes Kotlin null, and other values stay as org.json returns them.
            // Example: {"a":[1,null]} gives a=[1, null].
            JSONObject.NULL -> null
            else -> value
        }
    }
}
