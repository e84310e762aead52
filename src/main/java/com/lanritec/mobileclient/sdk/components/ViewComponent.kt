/*
 * WebViewComponent is the shown implementation. It opens only webView children, fires configure
 * and close events, and routes showError through ErrorState.
 */
package com.lanritec.mobileclient.sdk.components

import android.net.Uri

/**
 * A native part of the screen that a page can open, configure, focus and close.
 */
interface ViewComponent {
    val id: String?

    /**
     * A child of the request's type, or null when the type is unknown.
     */
    fun openChild(request: ComponentRequest): ViewComponent?

    fun addEventListener(name: String, listener: (Any) -> Unit)

    /**
     * Removal matches by equality, so pass the same function instance that was added.
     */
    fun removeEventListener(name: String, listener: (Any) -> Unit)

    fun setConfiguration(configuration: Map<String, Any?>)

    fun close()

    fun focus()

    fun fabClicked(action: FabAction)

    fun showError(error: InAppError)

    /**
     * True when the component takes an in-app URL away from its WebView.
     */
    fun shouldHandleUrl(uri: Uri?): Boolean

    class FabAction(val id: String)
}
