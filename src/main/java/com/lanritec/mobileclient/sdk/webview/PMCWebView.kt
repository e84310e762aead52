/*
 * Sets up a JavaScript-enabled WebView for one component and joins page and plugins. A page call
 * runs Bridge.call, then the plugin by name, then its JsBridge function, with an optional
 * JsPromise. Native events run dispatchEvent, then callPage, then evaluateJavascript on the view's
 * thread.
 */
package com.lanritec.mobileclient.sdk.webview

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.lanritec.mobileclient.sdk.bridge.WebViewEvent
import com.lanritec.mobileclient.sdk.components.ViewComponent
import com.lanritec.mobileclient.sdk.js.JsPromise
import com.lanritec.mobileclient.sdk.js.JsValue
import com.lanritec.mobileclient.sdk.js.bridge.JsBridge
import com.lanritec.mobileclient.sdk.plugins.PluginEvent
import com.lanritec.mobileclient.sdk.plugins.webview.WebViewPlugin
import com.lanritec.mobileclient.sdk.plugins.webview.WebViewPluginsFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import org.json.JSONArray
import org.json.JSONObject

/**
 * The WebView of a component. The page reaches PMCWebViewJS as "pmcWebView" and the plugins
 * through "pmcBridge"; native code calls the page's "pmcPage" object.
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class PMCWebView(context: Context, val parentComponent: ViewComponent) : WebView(context), CoroutineScope by MainScope() {
    val jsInterface = PMCWebViewJS(this)
    val pmcWebViewClient = PMCWebViewClient()
    /**
     * One Bridge per view; plugins that delegate to it send their events to this page.
     */
    val bridge = Bridge()

    /**
     * Taken from the registered factory with the newest timestamp.
     */
    val plugins: Map<String, WebViewPlugin> by lazy {
        // maxByOrNull picks the first of equal timestamps: factories with timestamps 5 and 9 give
        // 9's plugins. With no factory registered, the map is empty.
        WebViewPluginsFactory.factories.maxByOrNull { it.timestamp }?.acquire(this).orEmpty()
    }

    init {
        settings.javaScriptEnabled = true
        settings.setSupportMultipleWindows(true)
        settings.javaScriptCanOpenWindowsAutomatically = true
        webViewClient = pmcWebViewClient
        webChromeClient = PMCWebChromeClient(context, this)
        // Both interfaces are added in init, before any page is loaded, because the WebView
        // exposes them only to pages loaded after they are added.
        addJavascriptInterface(jsInterface, "pmcWebView")
        addJavascriptInterface(bridge, "pmcBridge")
    }

    inner class Bridge : WebViewPlugin {

        /**
         * Sends the event to the page, for the window of the hash (null: the page itself).
         */
        fun dispatch(hash: String?, event: WebViewEvent) = callPage("dispatch", JsValue(hash), JsValue(event.name), JsValue(event.data))

        /**
         * Plugin events go to the page itself, with a null hash.
         */
        override fun dispatchEvent(event: PluginEvent) = dispatch(null, WebViewEvent(event.name, event.detail))

        fun callPage(function: String, vararg arguments: JsValue) {
            // window.pmcPage guards against pages that lack it. Each argument is rendered by its
            // toJson and joined with ", ", giving pmcPage.dispatch(a, b, c) for dispatch.
            val script = "window.pmcPage && pmcPage.$function(${arguments.joinToString { it.toJson() }})"
            // Posted because JavascriptInterface methods run off the main thread, while
            // evaluateJavascript must run on the view's thread; the script's result is ignored.
            post { evaluateJavascript(script, null) }
        }

        /**
         * Calls a plugin function with the JSON array of arguments; the promise, when given,
         * settles the page's promise of that id.
         */
        @JavascriptInterface
        fun call(plugin: String, function: String, arguments: String?, promiseId: String?) {
            // A null arguments string reads as [], and JSON null becomes a Kotlin null, so
            // [1,null] gives JsValue(1) and JsValue(null). A missing plugin, one that is not a
            // JsBridge, or an unknown function means no call is made and no JsPromise is created.
            val values = JSONArray(arguments ?: "[]").let { array ->
                List(array.length()) { JsValue(array.opt(it).takeIf { value -> value != JSONObject.NULL }) }
            }
            (plugins[plugin] as? JsBridge)?.getFunctions()?.get(function)?.call(values, promiseId?.let { JsPromise(this@PMCWebView, it) })
        }

        /**
         * A plugin property as JSON, or null when there is none.
         */
        @JavascriptInterface
        fun get(plugin: String, property: String) = (plugins[plugin] as? JsBridge)?.getProperties()?.get(property)?.getValue()?.toJson()
    }
}
