/*
 * Exposes app information and external URL opening to the page. It forwards the activity's pause
 * and resume as page events, but only once the page has registered for them.
 */
package com.lanritec.mobileclient.sdk.webview

import android.net.Uri
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.lanritec.mobileclient.lib.configuration.ConfigurationProvider
import com.lanritec.mobileclient.sdk.js.JsPromise
import com.lanritec.mobileclient.sdk.js.JsValue
import com.lanritec.mobileclient.sdk.log.Logger
import com.lanritec.mobileclient.sdk.plugins.PluginEvent
import com.lanritec.mobileclient.sdk.plugins.webview.WebViewPlugin
import com.lanritec.mobileclient.sdk.utils.url.UrlUtils

/**
 * The application plugin of a page: opens URLs outside, tells the page of the activity's pause
 * and resume when it listens, and reads the app's values.
 */
class WebPlugin(webView: PMCWebView) : WebViewPlugin by webView.bridge, DefaultLifecycleObserver {
    /**
     * Read once, when the plugin is built, so version and buildVersion keep those values for its
     * whole life.
     */
    private val packageInfo = webView.context.run { packageManager.getPackageInfo(packageName, 0) }
    private val eventNames = mutableSetOf<String>()

    /**
     * Registers only when the context is a LifecycleOwner; otherwise pause and resume never reach
     * the page.
     */
    init {
        (webView.context as? LifecycleOwner)?.lifecycle?.addObserver(this)
    }

    fun openUrl(url: JsValue, promise: JsPromise) {
        // A non-string URL rejects the promise and opens nothing.
        val link = url.value as? String ?: return promise.reject(JsValue("URL must be a string"))
        UrlUtils.openExternal(Uri.parse(link))
        promise.resolve(JsValue.undefined())
    }

    /**
     * Non-string keys are ignored, and adding a key twice keeps one entry.
     */
    fun addEventListener(eventKey: JsValue) {
        (eventKey.value as? String)?.let { eventNames += it }
    }

    fun removeEventListener(eventKey: JsValue) {
        // Removing an unknown or non-string key does nothing.
        eventNames -= eventKey.value as? String ?: return
    }

    fun logLevel() = JsValue(Logger.level)

    fun version() = JsValue(packageInfo.versionName)

    /**
     * PackageInfoCompat gives the long version code on every API level.
     */
    fun buildVersion() = JsValue(PackageInfoCompat.getLongVersionCode(packageInfo))

    fun appAlias() = JsValue(ConfigurationProvider.instance.value("app_alias"))

    override fun onPause(owner: LifecycleOwner) = dispatch("pause")

    override fun onResume(owner: LifecycleOwner) = dispatch("resume")

    private fun dispatch(name: String) {
        // After addEventListener("pause"), onPause sends PluginEvent("pause") through the bridge
        // to the page's dispatch; without that call the pause is dropped.
        if (name in eventNames) dispatchEvent(PluginEvent(name))
    }
}
