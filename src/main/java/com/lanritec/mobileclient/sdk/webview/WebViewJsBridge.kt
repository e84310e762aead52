/*
 * Exposes a WebPlugin to JavaScript as named functions and read-only properties. Both maps are
 * built once at construction and returned as is by the getters. Each function takes the first
 * native argument, or undefined when none was passed, and forwards it to the plugin; any further
 * arguments are ignored. Each property asks the plugin again on every getValue call, so values are
 * not cached.
 */
package com.lanritec.mobileclient.sdk.webview

import com.lanritec.mobileclient.sdk.js.JsPromise
import com.lanritec.mobileclient.sdk.js.JsValue
import com.lanritec.mobileclient.sdk.js.bridge.JsBridge
import com.lanritec.mobileclient.sdk.js.bridge.JsFunction
import com.lanritec.mobileclient.sdk.js.bridge.JsProperty

internal class WebViewJsBridge(private val plugin: WebPlugin) : JsBridge {
    private val jsFunctions: Map<String, JsFunction> = mapOf(
        "openUrl" to object : JsFunction {
            override fun call(nativeArguments: List<JsValue>, promise: JsPromise?) {
                // openUrl needs a promise, which the plugin receives to settle; a null promise
                // throws IllegalStateException.
                promise?.let {
                    val url = if (nativeArguments.isNotEmpty()) nativeArguments[0] else JsValue.undefined()
                    plugin.openUrl(url, it)
                } ?: throw IllegalStateException("JavaScriptPromise not provided")
            }
        },
        "onAddEventListener" to object : JsFunction {
            override fun call(nativeArguments: List<JsValue>, promise: JsPromise?) {
                // The listener functions ignore any promise and return nothing to the caller.
                val eventKey = if (nativeArguments.isNotEmpty()) nativeArguments[0] else JsValue.undefined()
                plugin.addEventListener(eventKey)
            }
        },
        "onRemoveEventListener" to object : JsFunction {
            override fun call(nativeArguments: List<JsValue>, promise: JsPromise?) {
                val eventKey = if (nativeArguments.isNotEmpty()) nativeArguments[0] else JsValue.undefined()
                plugin.removeEventListener(eventKey)
            }
        }
    )
    private val jsProperties: Map<String, JsProperty> = mapOf(
        "logLevel" to object : JsProperty {
            override fun getValue(): JsValue {
                return plugin.logLevel()
            }
        },
        "version" to object : JsProperty {
            override fun getValue(): JsValue {
                return plugin.version()
            }
        },
        "buildVersion" to object : JsProperty {
            override fun getValue(): JsValue {
                return plugin.buildVersion()
            }
        },
        "appAlias" to object : JsProperty {
            override fun getValue(): JsValue {
                return plugin.appAlias()
            }
        }
    )

    /**
     * Returns the WebPlugin passed to the constructor.
     */
    override fun getPlugin() = plugin

    override fun getProperties(): Map<String, JsProperty> {
        return jsProperties
    }

    override fun getFunctions(): Map<String, JsFunction> {
        return jsFunctions
    }
}
