package com.lanritec.mobileclient.web

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanritec.mobileclient.sdk.PegaSdk
import com.lanritec.mobileclient.sdk.oidc.task.AuthTokenManager
import org.robolectric.Shadows.shadowOf
import stubs.PortalServer

/**
 * Starts the portal server stand-in and points the server URL setting at it; no session is saved.
 */
fun startServer() = PortalServer().also {
    PegaSdk.instance.settings.putString("server_url", it.url)
    AuthTokenManager.INSTANCE.clearAll()
}

/**
 * Runs the main looper until the condition holds, giving background work time.
 */
fun awaitMain(condition: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("Condition not met in time")
}

/**
 * The texts and hints of the visible views, in screen order.
 */
fun screenTexts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString().ifEmpty { view.hint?.toString().orEmpty() }).filter { it.isNotEmpty() }
    view is ViewGroup -> (0 until view.childCount).flatMap { screenTexts(view.getChildAt(it)) }
    else -> emptyList()
}
