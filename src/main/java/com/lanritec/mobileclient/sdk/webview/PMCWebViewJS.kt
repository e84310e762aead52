/*
 * Receives calls from page JavaScript and maps them onto native view components under the
 * PMCWebView's parent component. customOpen registers each component it opens under its hashCode
 * string and returns that string to the page. The page then passes it back as windowHashcode to
 * focus, configure, close or attach events to that component, and a null handle means the parent
 * itself. willOpen queues a window request that the chrome client polls when the page's
 * window.open creates a new WebView, so willOpen must run before that window is created.
 */
package com.lanritec.mobileclient.sdk.webview

import android.net.Uri
import android.webkit.JavascriptInterface
import com.lanritec.mobileclient.sdk.bridge.WebViewEvent
import com.lanritec.mobileclient.sdk.bridge.json.JsonConfigParser
import com.lanritec.mobileclient.sdk.components.ComponentRequest
import com.lanritec.mobileclient.sdk.components.ComponentType
import com.lanritec.mobileclient.sdk.components.ViewComponent
import com.lanritec.mobileclient.sdk.log.Logger
import com.lanritec.mobileclient.sdk.utils.url.UrlUtils
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.util.LinkedList

/**
 * JavaScript interface exposed to the pages loaded in a [PMCWebView]
 */
class PMCWebViewJS(val webView: PMCWebView) {

    companion object {
        private const val TAG = "PMCWebViewJS"
    }

    /**
     * The default type "webView" is the one used by requests queued in willOpen.
     */
    data class WindowOpenRequest(
        override val id: String?,
        override val configuration: Map<String, Any?>,
        override val type: ComponentType = ComponentType("webView")
    ) : ComponentRequest

    /**
     * Works as a first-in, first-out queue: willOpen appends to the end and pollPendingRequest
     * takes from the front.
     */
    private var pendingRequests = LinkedList<WindowOpenRequest>()

    /**
     * Components created within the webview are entered here so we can track them for focus, etc
     */
    private var components: MutableMap<String, ViewComponent> = mutableMapOf()

    /**
     * The outer key is the component handle and the inner key is the event name. A repeated add
     * for the same pair replaces the stored function, and removeEventListener detaches only the
     * stored one.
     */
    private var eventListeners = mutableMapOf<String, MutableMap<String, (Any) -> Unit>>()

    private fun findComponent(windowHashcode: String?): ViewComponent? {
        return if (windowHashcode == null) {
            webView.parentComponent
        } else {
            // An unknown handle is logged and yields null, so the caller does nothing.
            components[windowHashcode].also {
                if (it == null) {
                    Logger.info(TAG, "ViewComponent with hash=$windowHashcode not found")
                }
            }
        }
    }

    @JavascriptInterface
    fun addEventListener(eventName: String, windowHashcode: String) {
        Logger.info(TAG, "addEventListener($eventName) requested for ViewComponent with hash= $windowHashcode")

        // The lambda captures the handle, so component events are sent through the bridge back to
        // the page that asked for them.
        val listener: (Any) -> Unit = { value ->
            webView.bridge.dispatch(windowHashcode, WebViewEvent(eventName, data = value))
        }
        eventListeners.getOrPut(windowHashcode) { mutableMapOf() }[eventName] = listener
        // The listener is stored even when no component matches the handle.
        findComponent(windowHashcode)?.addEventListener(eventName, listener)
    }

    @JavascriptInterface
    fun configure(json: String, windowHashcode: String?) {
        // Parsing and applying run later in the WebView's coroutine scope. Invalid JSON is
        // silently dropped.
        webView.launch {
            JsonConfigParser.parse(json).takeIf { it.isValid() }?.let { config ->
                findComponent(windowHashcode)?.setConfiguration(config.getValues())
            }
        }
    }

    @JavascriptInterface
    fun customClose(windowHashcode: String) {
        Logger.info(TAG, "Close requested for ViewComponent with name= $windowHashcode")
        // Removing the entry first means later calls with this handle no longer find the
        // component.
        val component = components.remove(windowHashcode)
        component?.close() ?: Logger.info(
            TAG, "ViewComponent with hash= $windowHashcode not found"
        )
    }

    @JavascriptInterface
    fun customOpen(componentId: String?, requestId: String?, json: String?): String? {
        if (componentId == null) {
            Logger.warn(TAG, "Cannot create a ViewComponent with empty ID")
            return null
        }
        // Blocks the calling bridge thread until the child is opened, so the page receives the
        // handle as the return value.
        return runBlocking {
            val config = JsonConfigParser.parse(json)
            val configuration = config.getValues()
            Logger.info(TAG, "About to open view component with id=$componentId and configuration=$configuration")

            val request = WindowOpenRequest(requestId, configuration, ComponentType(componentId))
            val childComponent = webView.parentComponent.openChild(request)

            if (childComponent != null) {
                // Every child opened here forwards fabItemClick to the parent's fabClicked, and
                // only FabAction payloads are accepted.
                childComponent.addEventListener("fabItemClick") { action ->
                    if (action is ViewComponent.FabAction) {
                        webView.parentComponent.fabClicked(action)
                    } else {
                        Logger.error(TAG, "Fab clicked in native component with non-FabAction!")
                    }
                }
                // For example, a component whose hashCode is 12345 is stored under "12345", and
                // that string is returned to the page as its handle.
                childComponent.hashCode().toString().also { components[it] = childComponent }
            } else null
        }
    }

    fun pollPendingRequest(): WindowOpenRequest? {
        // Returns null on an empty queue instead of letting removeFirst throw.
        return pendingRequests.run { return if (isEmpty()) null else removeFirst() }
    }

    @JavascriptInterface
    fun focus(windowHashcode: String?) {
        Logger.info(TAG, "Focus requested for component with id=${webView.parentComponent.id}, hashCode=$windowHashcode")
        findComponent(windowHashcode)?.focus()
    }

    @JavascriptInterface
    fun removeEventListener(eventName: String, windowHashcode: String) {
        Logger.info(TAG, "removeEventListener($eventName) requested for ViewComponent with hash= $windowHashcode")
        // Only a listener stored by addEventListener can be detached, and the stored instance is
        // the one removed from the component.
        eventListeners[windowHashcode]?.remove(eventName)?.let { listener ->
            findComponent(windowHashcode)?.removeEventListener(eventName, listener)
        }
    }

    @JavascriptInterface
    fun willOpen(windowName: String?, url: String?, json: String?) {
        val uri = url?.let { Uri.parse(it) }
        // A missing URL is still queued. Only URLs that isIgnoredUrl flags are skipped, which
        // leaves the next window without a request.
        if (uri == null || !UrlUtils.isIgnoredUrl(uri)) {
            JsonConfigParser.parse(json).also { config ->
                val configuration = config.getValues()
                Logger.info(TAG, "About to open next webView with windowName=$windowName and configuration=$configuration")
                // The window name becomes the request id.
                pendingRequests.add(WindowOpenRequest(windowName, configuration))
            }
        }
    }
}
