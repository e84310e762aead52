/*
 * Starts the main screen with a live token against the stub server and checks how it handles the
 * portal web view. It loads the base URL in a secure, portrait-only window without Firebase.
 * Browser session errors either show an in-app error with their own text, button and icon, or send
 * the user to login. Page loads dispatch one navigation event per configured item, load errors
 * show a retry view, and the bottom bar lists the items and snaps after a nested scroll.
 */
package com.lanritec.mobileclient.web

import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.webkit.WebResourceError
import android.webkit.WebResourceResponse
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.firebase.FirebaseApp
import com.lanritec.mobileclient.lib.MainBrowserSessionObserver
import com.lanritec.mobileclient.sdk.PegaSdk
import com.lanritec.mobileclient.sdk.components.InAppError
import com.lanritec.mobileclient.sdk.oidc.model.OidcToken
import com.lanritec.mobileclient.sdk.oidc.task.AuthTokenManager
import com.lanritec.mobileclient.sdk.webview.BrowserSessionErrorInfo
import com.lanritec.mobileclient.sdk.webview.PMCWebView
import com.lanritec.mobileclient.sdk.webview.SessionErrorEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private lateinit var activity: WebMainActivity
    private lateinit var webView: PMCWebView

    @Before
    fun setUp() {
        startServer()
        // An hour-long live token keeps the screen up instead of sending it back to login, as an
        // expired one would.
        AuthTokenManager.INSTANCE.oidcToken = OidcToken("live", 3600, System.currentTimeMillis())
        activity = mainScreen().get()
        webView = activity.portalWebView
    }

    private fun errorShown() = activity.requireViewById<View>(R.id.error_view).visibility == View.VISIBLE

    private fun errorMessage() = activity.requireViewById<TextView>(R.id.error_message).text.toString()

    @Test
    fun mainScreenIsUpWithThePortal() {
        assertEquals(PegaSdk.instance.baseUrl.toString(), shadowOf(webView).lastLoadedUrl)
        // FLAG_SECURE must be among the window flags, which keeps the content out of screenshots.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        // Starting the screen must not set up any Firebase app.
        assertTrue(FirebaseApp.getApps(activity).isEmpty())
        // the browser session observer is registered: a session expiry shows its error
        PegaSdk.instance.browserSession().handleHttpError(authError = "invalid_request")
        assertEquals(activity.getString(R.string.session_expired), errorMessage())
    }

    @Test
    fun browserSessionErrorsShowTheirErrorOrGoToLogin() {
        // A separate observer, attached to the activity through onCreate, is fed the errors
        // directly.
        val observer = MainBrowserSessionObserver().also { it.onCreate(activity) }
        // Each error maps to a message, a button label and an icon; a null icon means no drawable,
        // which is compared as resource id 0.
        val expected = mapOf(
            BrowserSessionErrorInfo.SESSION_EXPIRED to Triple(R.string.session_expired, R.string.session_expired_button, null),
            BrowserSessionErrorInfo.SECURE_CONNECTION to Triple(R.string.secure_connection_error, R.string.error_button, InAppError.Icon.ERROR),
            BrowserSessionErrorInfo.MOBILE_AUTHSERVICE_DISABLED to Triple(R.string.authservice_disabled_error, R.string.error_button, InAppError.Icon.NO_ACCESS),
            BrowserSessionErrorInfo.NO_CONNECTION to Triple(R.string.no_connection_error, R.string.error_button, InAppError.Icon.NO_CONNECTION),
            BrowserSessionErrorInfo.INTERNAL_ERROR to Triple(R.string.internal_error, R.string.error_button, null)
        )
        expected.forEach { (info, resources) ->
            observer.onSessionError(SessionErrorEvent(info, null), null)
            assertEquals(activity.getString(resources.first), errorMessage())
            assertEquals(activity.getString(resources.second), activity.requireViewById<TextView>(R.id.error_button).text)
            // createdFromResId is the resource id the drawable came from; no drawable counts as 0.
            val icon = activity.requireViewById<ImageView>(R.id.error_icon).drawable?.let { shadowOf(it).createdFromResId } ?: 0
            assertEquals(info.name, resources.third?.drawable ?: 0, icon)
            val reloads = shadowOf(webView).reloadInvocations
            activity.requireViewById<View>(R.id.error_button).performClick()
            // For every entry, pressing the error button reloads the web view exactly once and
            // hides the error view.
            assertEquals(reloads + 1, shadowOf(webView).reloadInvocations)
            assertTrue(!errorShown())
        }

        // after more than an hour in the background an expiry restarts the session
        observer.onPause(activity)
        // Backdates pausedAt by reflection to 61 minutes ago, just over the hour, instead of
        // waiting.
        MainBrowserSessionObserver::class.java.getDeclaredField("pausedAt").apply { isAccessible = true }
            .setLong(observer, System.currentTimeMillis() - 61 * 60_000)
        observer.onResume(activity)
        val reloads = shadowOf(webView).reloadInvocations
        observer.onSessionError(SessionErrorEvent(BrowserSessionErrorInfo.SESSION_EXPIRED, null), null)
        // After that long a pause, the expiry shows no error and reloads the page once instead.
        assertTrue(!errorShown())
        assertEquals(reloads + 1, shadowOf(webView).reloadInvocations)

        observer.onSessionError(SessionErrorEvent(BrowserSessionErrorInfo.INSUFFICIENT_PERMISSIONS, null), null)
        // Insufficient permissions are not shown in place: the screen finishes and starts login
        // with the message extra.
        assertEquals(activity.getString(R.string.insufficient_permissions_error), shadowOf(activity).nextStartedActivity.getStringExtra("message"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pageLoadDispatchesNavigationItemsAndMainFrameErrorsLogOut() {
        // Configures two items, home and work, before the page loads; idling the main looper lets
        // the posted update arrive.
        webView.jsInterface.configure("{\"navigation\":[{\"id\":\"home\",\"label\":\"Home\"},{\"id\":\"work\",\"label\":\"Work\"}]}", null)
        shadowOf(Looper.getMainLooper()).idle()
        webView.pmcWebViewClient.onPageStarted(webView, PegaSdk.instance.baseUrl.toString(), null)
        webView.pmcWebViewClient.onPageFinished(webView, PegaSdk.instance.baseUrl.toString())
        val scripts = mutableListOf<String>()
        // Runs the queued tasks one at a time and records the last evaluated script whenever it
        // changes, so a repeat of the same script is counted once.
        while (!shadowOf(Looper.getMainLooper()).isIdle) {
            shadowOf(Looper.getMainLooper()).runOneTask()
            shadowOf(webView).lastEvaluatedJavascript?.let { if (scripts.lastOrNull() != it) scripts += it }
        }
        // One dispatch per item, in order, with the id as a JSON string; the window.pmcPage check
        // makes the script do nothing on a page without pmcPage.
        assertEquals(
            listOf("\"home\"", "\"work\"").map { "window.pmcPage && pmcPage.dispatch(undefined, \"navigationitemload\", $it)" },
            scripts
        )

        val forbidden = WebResourceResponse("text/html", "UTF-8", 403, "Forbidden", emptyMap(), null)
        // A 403 on the main frame URL is taken as missing permissions and ends the screen into
        // login.
        webView.pmcWebViewClient.onReceivedHttpError(webView, webRequest(PegaSdk.instance.baseUrl.toString()), forbidden)
        awaitMain { activity.isFinishing }
        assertEquals(activity.getString(R.string.insufficient_permissions_error), shadowOf(activity).nextStartedActivity.getStringExtra("message"))
    }

    @Test
    fun loadErrorIsShownAndRetryReloads() {
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_CONNECT
            override fun getDescription() = "refused"
        }
        // Even a failed subresource load, not just the main frame, shows the no-connection error.
        webView.pmcWebViewClient.onReceivedError(webView, webRequest("https://cdn.example.com/app.js", mainFrame = false), error)
        assertEquals(activity.getString(R.string.error_message_no_connection), errorMessage())
        activity.requireViewById<View>(R.id.error_button).performClick()
        assertEquals(1, shadowOf(webView).reloadInvocations)
        // Retry both reloads once and clears the web view.
        assertTrue(shadowOf(webView).wasClearViewCalled())

        webView.pmcWebViewClient.onReceivedError(webView, webRequest("https://cdn.example.com/app.js", mainFrame = false), error)
        assertTrue(errorShown())
    }

    @Test
    fun bottomBarShowsTheItemsAndSnapsAfterAScroll() {
        val bar = activity.requireViewById<LinearLayout>(R.id.bottom_bar)
        // The bar's CoordinatorLayout behavior is driven directly with nested scroll calls, using
        // the web view as both child and target.
        val behavior = (bar.layoutParams as CoordinatorLayout.LayoutParams).behavior as CoordinatorLayout.Behavior<LinearLayout>
        val parent = bar.parent as CoordinatorLayout
        webView.jsInterface.configure("{\"navigation\":[{\"id\":\"home\",\"label\":\"Home\"}]}", null)
        // Idling a second lets the items be laid out, so the bar has a height.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("Home"), screenTexts(bar))
        assertTrue(bar.height > 0)

        // From rest, a pre-scroll of dy moves the bar by exactly dy; stopping and idling then lets
        // it snap.
        fun scroll(dy: Int) {
            assertTrue(behavior.onStartNestedScroll(parent, bar, webView, webView, View.SCROLL_AXIS_VERTICAL, 0))
            behavior.onNestedPreScroll(parent, bar, webView, 0, dy, IntArray(2), 0)
            assertEquals(dy.toFloat(), bar.translationY)
            behavior.onStopNestedScroll(parent, bar, webView, 0)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        // Past half the height it snaps hidden: with a height of 100, scrolling 51 ends at
        // translation 100.
        scroll(bar.height / 2 + 1)
        assertEquals(bar.height.toFloat(), bar.translationY)
        // From hidden, scrolling back by half the height leaves the bar at exactly half, e.g. 100
        // to 50, which snaps back to shown at 0.
        behavior.onNestedPreScroll(parent, bar, webView, 0, bar.height / 2 - bar.height, IntArray(2), 0)
        behavior.onStopNestedScroll(parent, bar, webView, 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(0f, bar.translationY)
        scroll(bar.height)
        // An empty navigation list removes every item from the bar.
        webView.jsInterface.configure("{\"navigation\":[]}", null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, bar.childCount)
    }
}
