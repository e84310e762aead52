/*
 * Exercises the WebView inside the main screen, covering five areas. The first is the JavaScript
 * interface that opens, focuses and closes extra web views in the portal content frame. The others
 * are the chrome client's dialogs, console and progress, the bridge's application plugin, the
 * registered plugin set, and URL routing in the web view client. Each test builds the activity
 * lazily, after setUp has started the server and stored a token. Answers sent back to the page are
 * checked as the last script the shadow WebView evaluated.
 */
package com.lanritec.mobileclient.web

import android.app.AlertDialog
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.WebView
import android.widget.FrameLayout
import com.lanritec.mobileclient.sdk.PegaSdk
import com.lanritec.mobileclient.sdk.components.ViewComponent
import com.lanritec.mobileclient.sdk.log.Logger
import com.lanritec.mobileclient.sdk.oidc.model.OidcToken
import com.lanritec.mobileclient.sdk.oidc.task.AuthTokenManager
import com.lanritec.mobileclient.sdk.webview.PMCWebView
import com.lanritec.mobileclient.sdk.webview.WebViewListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class WebViewTest {
    /**
     * Lazy, so the activity is built only on first use, after setUp. Building it during
     * construction would run before the server URL and the token are set.
     */
    private val controller by lazy { mainScreen() }
    private val activity by lazy { controller.get() }
    private val webView by lazy { activity.portalWebView }
    private val content by lazy { activity.requireViewById<FrameLayout>(R.id.portal_content) }

    @Before
    fun setUp() {
        startServer()
        // Stored before any test touches the lazy activity, so the screen is created with this
        // token already in place.
        AuthTokenManager.INSTANCE.oidcToken = OidcToken("live", 3600, System.currentTimeMillis())
    }

    private fun lastScript(): String? {
        // Idling first lets any script posted to the main looper run before the last one is read.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(webView).lastEvaluatedJavascript
    }

    @Test
    fun pageOpensFocusesAndClosesComponents() {
        // willOpen leaves a request that the next window creation takes up. onCreateWindow hands
        // back its new WebView through the transport in the message, and that view carries the
        // request's id "case".
        webView.jsInterface.willOpen("case", "/prweb/app/case", "{\"title\":\"Case\"}")
        val transport = webView.WebViewTransport()
        webView.webChromeClient!!.onCreateWindow(webView, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, transport))
        val window = transport.webView as PMCWebView
        assertEquals("case", window.parentComponent.id)
        // The content frame keeps its views in stacking order: the main WebView first, the opened
        // window above it at index 1.
        assertSame(window, content.getChildAt(1))

        // customOpen returns a hash for "webView" and null for "map". Only one view is added, so
        // the frame holds three children.
        val hash = webView.jsInterface.customOpen("webView", "details", "{}")!!
        assertNull(webView.jsInterface.customOpen("map", "where", "{}"))
        assertEquals(3, content.childCount)
        // focus(null) moves the calling WebView to the top, the last child of the frame.
        webView.jsInterface.focus(null)
        assertSame(webView, content.getChildAt(2))
        // Closing after registering for "close" removes the view and dispatches the event to the
        // page. The event carries the hash and the name given at open.
        webView.jsInterface.addEventListener("close", hash)
        webView.jsInterface.customClose(hash)
        assertEquals(2, content.childCount)
        assertEquals("window.pmcPage && pmcPage.dispatch(\"$hash\", \"close\", \"details\")", lastScript())

        // With no window created for it, the request stays pending until pollPendingRequest takes
        // it.
        webView.jsInterface.willOpen("blank", null, "{}")
        assertEquals("blank", webView.jsInterface.pollPendingRequest()?.id)
    }

    @Test
    fun chromeClientAnswersDialogsAndHandsOnItsEvents() {
        val chrome = webView.webChromeClient!!
        // Reaching this receiver fails the test; the negative press is expected to cancel, which
        // the shadow records.
        val confirm = JsResult { fail("a cancelled confirm is not confirmed") }
        chrome.onJsConfirm(webView, null, "Leave?", confirm)
        pressDialogButton(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(shadowOf(confirm).wasCancelled())
        var alerted = false
        // The positive press confirms, which sets the result to true and reaches the receiver.
        chrome.onJsAlert(webView, null, "Saved", JsResult { alerted = it.result })
        pressDialogButton(AlertDialog.BUTTON_POSITIVE)
        assertTrue(alerted)

        // Returning true marks the message as handled. It is logged once under JS-Console at the
        // matching Android level, with the source and line in parentheses.
        assertTrue(chrome.onConsoleMessage(ConsoleMessage("ready", "app.js", 7, ConsoleMessage.MessageLevel.WARNING)))
        val line = ShadowLog.getLogsForTag("JS-Console").single()
        assertEquals(Log.WARN to "ready (app.js:7)", line.type to line.msg)

        var progress = 0
        webView.pmcWebViewClient.addListener(object : WebViewListener() {
            override fun progressChanged(view: WebView, newProgress: Int) {
                progress = newProgress
            }
        })
        chrome.onProgressChanged(webView, 60)
        assertEquals(60, progress)
    }

    @Test
    fun applicationPluginOpensUrlsAndReadsItsValuesLive() {
        // The bridge call's last argument is the promise id; a successful call settles it with
        // true and undefined.
        webView.bridge.call("__application", "openUrl", "[\"https://example.org/terms\"]", "p1")
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://example.org/terms", opened.action to opened.dataString)
        assertEquals("window.pmcPage && pmcPage.settle(\"p1\", true, undefined)", lastScript())
        // An empty argument list holds no string URL, so the promise is rejected with the plugin's
        // message.
        webView.bridge.call("__application", "openUrl", "[]", "p2")
        assertEquals("window.pmcPage && pmcPage.settle(\"p2\", false, \"URL must be a string\")", lastScript())

        // Values come back as JSON text, so strings are quoted and numbers are not.
        assertEquals("\"web\"", webView.bridge.get("__application", "appAlias"))
        assertEquals("\"1.0\"", webView.bridge.get("__application", "version"))
        assertEquals("1", webView.bridge.get("__application", "buildVersion"))
        // Log.WARN is 5 in android.util.Log. Logger.level is shared beyond this test, so it is set
        // back to DEBUG afterwards.
        Logger.level = Log.WARN
        assertEquals("5", webView.bridge.get("__application", "logLevel"))
        Logger.level = Log.DEBUG

        // pause is dispatched only while the page listens. After the listener is removed, resuming
        // and pausing again evaluates nothing new, so the last script is still the first dispatch.
        webView.bridge.call("__application", "onAddEventListener", "[\"pause\"]", null)
        controller.pause()
        assertEquals("window.pmcPage && pmcPage.dispatch(undefined, \"pause\", undefined)", lastScript())
        webView.bridge.call("__application", "onRemoveEventListener", "[\"pause\"]", null)
        controller.resume().pause()
        assertEquals("window.pmcPage && pmcPage.dispatch(undefined, \"pause\", undefined)", lastScript())
    }

    @Test
    fun everyWebViewGetsTheRegisteredPlugins() {
        // The set must match exactly: adding or dropping a registered plugin fails this test.
        assertEquals(
            setOf("clientstore", "notifications", "__network_status", "locationrecorder", "layout", "analytics", "__device",
                "barcode", "search", "__authentication", "__ui", "__application", "documents"),
            webView.plugins.keys
        )
    }

    @Test
    fun inAppUrlsStayAndOthersOpenOutside() {
        val seen = mutableListOf<String>()
        webView.pmcWebViewClient.addListener(object : WebViewListener() {
            // Records every URL it is asked about and claims only those ending in /exit.
            override fun shouldOverrideUrl(view: WebView?, uri: android.net.Uri?) = uri.toString().endsWith("/exit").also { seen += uri.toString() }
        })
        val inApp = PegaSdk.instance.baseUrl.toString() + "case/1"
        // An in-app URL that no listener claims stays in the WebView; one a listener claims is
        // overridden.
        assertFalse(webView.pmcWebViewClient.shouldOverrideUrlLoading(webView, webRequest(inApp)))
        assertTrue(webView.pmcWebViewClient.shouldOverrideUrlLoading(webView, webRequest(PegaSdk.instance.baseUrl.toString() + "exit")))
        // Delegates everything to the main view's component except shouldHandleUrl. This shows
        // that the component can take an in-app URL itself, without any outside activity starting.
        val taken = PMCWebView(activity, object : ViewComponent by webView.parentComponent {
            override fun shouldHandleUrl(uri: android.net.Uri?) = true
        })
        assertTrue(webView.pmcWebViewClient.shouldOverrideUrlLoading(taken, webRequest(inApp)))
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        // A URL outside the base URL is overridden and opened in an outside activity.
        assertTrue(webView.pmcWebViewClient.shouldOverrideUrlLoading(webView, webRequest("https://example.org/")))
        assertEquals("https://example.org/", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
        // Only two of the four requests reached the listener. The component-handled URL and the
        // outside URL were therefore decided without asking it.
        assertEquals(2, seen.size)
    }
}
