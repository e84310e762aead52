/*
 * Each component owns a PMCWebView, added to the shared container when the component is
 * constructed. Children are new WebViewComponents on the same container. Listeners are kept per
 * event name and called by fire. Errors go through the SDK's ErrorState to MainActivity, and FAB
 * clicks become page events on the bridge.
 */
package com.lanritec.mobileclient.sdk.components

import android.net.Uri
import android.view.ViewGroup
import com.lanritec.mobileclient.lib.MainActivity
import com.lanritec.mobileclient.sdk.PegaSdk
import com.lanritec.mobileclient.sdk.bridge.WebViewEvent
import com.lanritec.mobileclient.sdk.webview.PMCWebView

/**
 * A component showing its own PMCWebView in the container; children are shown over it in the
 * same container. It fires "configure" with its new configuration and "close" when closed.
 */
class WebViewComponent(override val id: String?, private val container: ViewGroup) : ViewComponent {
    val webView = PMCWebView(container.context, this).also { container.addView(it) }

    var configuration: Map<String, Any?> = emptyMap()
        private set

    private val listeners = mutableMapOf<String, MutableList<(Any) -> Unit>>()

    override fun openChild(request: ComponentRequest) =
        if (request.type.name == "webView") {
            // The child is added after the parent, so the child's view is drawn over it.
            WebViewComponent(request.id, container).also { it.setConfiguration(request.configuration) }
        } else null

    override fun addEventListener(name: String, listener: (Any) -> Unit) {
        listeners.getOrPut(name) { mutableListOf() } += listener
    }

    override fun removeEventListener(name: String, listener: (Any) -> Unit) {
        listeners[name]?.remove(listener)
    }

    override fun setConfiguration(configuration: Map<String, Any?>) {
        this.configuration = configuration
        fire("configure", configuration)
    }

    override fun close() {
        container.removeView(webView)
        webView.destroy()
        // A null id is reported as an empty string.
        fire("close", id.orEmpty())
    }

    /**
     * bringToFront moves the WebView to the end of the container's children, which draws it on
     * top.
     */
    override fun focus() = webView.bringToFront()

    override fun fabClicked(action: ViewComponent.FabAction) = webView.bridge.dispatch(null, WebViewEvent("fabItemClick", action.id))

    override fun showError(error: InAppError) {
        // Only the first error since the last reset is shown. The WebView's context must be a
        // MainActivity, or the cast fails.
        if (PegaSdk.instance.errorState.report(this)) {
            (webView.context as MainActivity).showInAppError(error, webView)
        }
    }

    /**
     * In-app URLs stay in the component's WebView.
     */
    override fun shouldHandleUrl(uri: Uri?) = false

    /**
     * Iterates over a copy, so a listener may add or remove listeners while it is being called.
     */
    private fun fire(name: String, data: Any) = listeners[name]?.toList()?.forEach { it(data) }
}
