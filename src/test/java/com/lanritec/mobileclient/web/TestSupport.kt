/*
 * Shared helpers for the Robolectric tests. They start the local portal server and point the app's
 * server URL setting at it, and they drive the main looper until background work settles. They
 * also flatten a view tree into its visible texts, sign in through the presenter, build fake
 * WebView requests and press dialog buttons. startServer must run before anything reads the server
 * URL setting.
 */
package com.lanritec.mobileclient.web

import android.app.AlertDialog
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.widget.TextView
import com.lanritec.mobileclient.lib.MainActivity
import com.lanritec.mobileclient.sdk.PegaSdk
import com.lanritec.mobileclient.sdk.oidc.task.AuthTokenManager
import com.lanritec.mobileclient.web.layout.PortalLayout
import com.lanritec.mobileclient.web.login.WebLoginPresenter
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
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
    // Polls up to 500 times with 10 ms sleeps, about five seconds plus looper work, before giving
    // up. The condition is checked after each idle so that work posted from other threads has run.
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
    // An empty text falls back to the hint, so an empty input reports its hint, such as "User
    // name". A view with neither text nor hint is dropped by the filter.
    view is TextView -> listOf(view.text.toString().ifEmpty { view.hint?.toString().orEmpty() }).filter { it.isNotEmpty() }
    // Children are visited in index order, depth first. A hidden group hides its whole subtree,
    // because the visibility check comes first.
    view is ViewGroup -> (0 until view.childCount).flatMap { screenTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/**
 * Signs in through the app's presenter: token, user info and server version from the stand-in.
 */
fun signIn(user: String = "alice", password: String = "wonderland") = WebLoginPresenter().login(user, password)

/**
 * A WebView request of the given URL, as the WebView hands it to its client.
 */
fun webRequest(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
    // Only the URL and the main-frame flag vary; the method is always GET, with no headers,
    // redirect or gesture.
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = mainFrame
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/**
 * The main screen as ActivityRegistry starts it.
 */
fun mainScreen(showPin: Boolean = false) =
    Robolectric.buildActivity(WebMainActivity::class.java, MainActivity.createIntent(RuntimeEnvironment.getApplication(), showPin)).setup()

/**
 * Reaches the WebView of the PortalLayout fragment in the R.id.portal container; the cast throws
 * if another fragment is there.
 */
val WebMainActivity.portalWebView
    get() = (supportFragmentManager.findFragmentById(R.id.portal) as PortalLayout).webView

/**
 * Presses a button of the latest dialog; the dialog handles the click on the main looper.
 */
fun pressDialogButton(which: Int) {
    (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
    // Results set by the button's listener are visible to the caller's assertions only after this
    // idle.
    shadowOf(Looper.getMainLooper()).idle()
}
