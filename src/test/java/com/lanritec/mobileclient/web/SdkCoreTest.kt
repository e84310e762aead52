/*
 * Exercises the SDK core against the stub portal server. It covers setting up the browser session
 * through request interception and how failures map to session errors and reach observers. It also
 * covers the stored auth tokens, server version parsing and the header it picks, the channel id
 * header, and logout. A listener added in setUp collects every session error broadcast during a
 * test in errors.
 */
package com.lanritec.mobileclient.web

import android.webkit.CookieManager
import android.webkit.WebResourceResponse
import com.lanritec.mobileclient.sdk.PegaSdk
import com.lanritec.mobileclient.sdk.oidc.AuthenticationObserver
import com.lanritec.mobileclient.sdk.oidc.OidcSession
import com.lanritec.mobileclient.sdk.oidc.model.OidcToken
import com.lanritec.mobileclient.sdk.oidc.task.AuthTokenManager
import com.lanritec.mobileclient.sdk.preferences.PreferenceStore
import com.lanritec.mobileclient.sdk.utils.AuthErrorHeaders
import com.lanritec.mobileclient.sdk.utils.Version
import com.lanritec.mobileclient.sdk.webview.BrowserSessionErrorInfo
import com.lanritec.mobileclient.sdk.webview.BrowserSessionErrorListener
import com.lanritec.mobileclient.sdk.webview.PMCWebView
import com.lanritec.mobileclient.sdk.webview.PMCWebViewClient
import com.lanritec.mobileclient.sdk.webview.SessionErrorEvent
import com.squareup.moshi.Moshi
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.PortalServer
import java.net.ServerSocket
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class SdkCoreTest {
    private lateinit var server: PortalServer
    private val errors = mutableListOf<BrowserSessionErrorInfo>()
    /**
     * A standalone client through which portalRequest intercepts the base URL with no web view.
     */
    private val client = PMCWebViewClient()

    @Before
    fun setUp() {
        server = startServer()
        PegaSdk.instance.browserSession().addObserver(BrowserSessionErrorListener { event, _ -> errors += event.errorInfo })
    }

    /**
     * A null response lets the web view load the request itself; a non-null one is the SDK's own
     * answer.
     */
    private fun portalRequest() = client.shouldInterceptRequest(null, webRequest(PegaSdk.instance.baseUrl.toString()))

    @Test
    fun browserSessionIsEstablishedWithTheAccessToken() {
        signIn()
        // After sign-in, the first portal request is let through and leaves a Pega-RULES cookie
        // from one new server session.
        assertNull(portalRequest())
        assertTrue(CookieManager.getInstance().getCookie(PegaSdk.instance.baseUrl.toString()).contains("Pega-RULES="))
        assertEquals(1, server.liveSessions.size)
        assertNull(portalRequest())
        assertEquals(1, server.liveSessions.size)
        assertTrue(errors.isEmpty())
    }

    @Test
    fun failedSessionGivesThePlaceholderAndTellsObserversUntilReset() {
        val response = portalRequest()!!
        // Without sign-in, the request is answered with a placeholder of status 555, and observers
        // hear SESSION_EXPIRED.
        assertEquals(555, response.statusCode)
        assertEquals(listOf(BrowserSessionErrorInfo.SESSION_EXPIRED), errors)
        val requests = server.server.requestCount
        val session = PegaSdk.instance.browserSession()
        // This observer removes itself while being notified, so removal during a broadcast is
        // exercised.
        session.addObserver(object : BrowserSessionErrorListener {
            override fun onSessionError(event: SessionErrorEvent, view: PMCWebView?) {
                session.removeObserver(this)
            }
        })
        session.addObserver(BrowserSessionErrorListener { event, _ -> errors += event.errorInfo })
        portalRequest()
        // The failed state is remembered: the repeat reaches no server yet still notifies the
        // observers.
        assertEquals(requests, server.server.requestCount)
        // 3 errors: the first failure, then one each from the setUp listener and the listener just
        // added; the self-removing one adds none.
        assertEquals(3, errors.size)

        signIn()
        PegaSdk.instance.browserSession().resetSessionState()
        // Once signed in and reset, the portal request is let through again.
        assertNull(portalRequest())
    }

    @Test
    fun failuresMapToTheirErrors() {
        signIn("bob", "builder")
        fun outcome(): BrowserSessionErrorInfo {
            // Clearing the session before each try makes the next request set up a new one, so
            // exactly one error is expected each time.
            PegaSdk.instance.browserSession().clearSession()
            errors.clear()
            portalRequest()
            return errors.single()
        }
        assertEquals(BrowserSessionErrorInfo.INSUFFICIENT_PERMISSIONS, outcome())
        server.user("bob").put("authError", "mobile_auth_service_disabled")
        assertEquals(BrowserSessionErrorInfo.MOBILE_AUTHSERVICE_DISABLED, outcome())
        server.user("bob").put("authError", "invalid_request")
        // While the session is being set up, invalid_request counts as the auth service being
        // disabled, unlike the expiry it causes on a portal response in
        // invalidRequestAuthErrorExpiresTheSession.
        assertEquals(BrowserSessionErrorInfo.MOBILE_AUTHSERVICE_DISABLED, outcome())

        // Port 0 lets the system choose a free port; the thread answers one connection with plain
        // HTTP, so the https handshake fails and SECURE_CONNECTION follows.
        val plainPeer = ServerSocket(0)
        thread { plainPeer.accept().use { it.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".toByteArray()) } }
        PegaSdk.instance.settings.putString("server_url", "https://localhost:${plainPeer.localPort}/prweb/")
        assertEquals(BrowserSessionErrorInfo.SECURE_CONNECTION, outcome())
        PegaSdk.instance.settings.putString("server_url", server.url)
        server.server.shutdown()
        assertEquals(BrowserSessionErrorInfo.NO_CONNECTION, outcome())
    }

    @Test
    fun invalidRequestAuthErrorExpiresTheSession() {
        signIn()
        portalRequest()
        // The header name is given in lower case; a 401 with Bearer error invalid_request is
        // handled, so the session expires and its cookie goes.
        val expired = WebResourceResponse("text/html", "UTF-8", 401, "Unauthorized", mapOf("www-authenticate" to "Bearer error=\"invalid_request\""), null)
        assertTrue(PegaSdk.instance.browserSession().onHttpError(webRequest(PegaSdk.instance.baseUrl.toString()), expired, null))
        assertEquals(listOf(BrowserSessionErrorInfo.SESSION_EXPIRED), errors)
        assertNull(CookieManager.getInstance().getCookie(PegaSdk.instance.baseUrl.toString()))

        val other = WebResourceResponse("text/html", "UTF-8", 401, "Unauthorized", mapOf(AuthErrorHeaders.authErrorHeader to "expired_token"), null)
        // The same status with expired_token in the auth error header and no request is left
        // unhandled.
        assertFalse(PegaSdk.instance.browserSession().onHttpError(null, other, null))
    }

    @Test
    fun authTokenStoreSurvivesAReloadAndFollowsTheGrantType() {
        val tokens = AuthTokenManager.INSTANCE
        tokens.oidcToken = OidcToken("password-token", 60, 1000)
        tokens.jwtBearerToken = OidcToken("jwt-token", 60, 1000)
        // the store its static initializer reads at the next start
        val reloaded = AuthTokenManager::class.java.getDeclaredField("storage").apply { isAccessible = true }.get(null) as PreferenceStore
        // expiresAt is the issue time plus the lifetime: 1000 ms plus 60 s gives 61000.
        assertEquals("password-token", OidcToken.OidcTokenFactory.fromJson(reloaded.getString("oidc_token"))!!.accessToken)
        assertEquals(61000, OidcToken.OidcTokenFactory.fromJson(reloaded.getString("oidc_token"))!!.expiresAt)

        assertEquals("password-token", tokens.activeToken)
        PegaSdk.instance.settings.putString("grant_type", "urn:ietf:params:oauth:grant-type:jwt-bearer")
        // A jwt-bearer grant_type switches activeToken to the jwt bearer token.
        assertEquals("jwt-token", tokens.activeToken)

        tokens.clearAll()
        assertNull(tokens.activeToken)
        // clearAll empties the stored jwt bearer token too, not only the live values.
        assertNull(reloaded.getString("jwt_bearer_token"))
    }

    @Test
    fun serverVersionRules() {
        assertEquals(Version(8, 10, 0), Version.parse("8.10.0"))
        // Parts compare as numbers, so minor 10 beats minor 4, where text order would not.
        assertTrue(Version(8, 10, 0) > Version(8, 4, 9))
        assertTrue(Version(8, 4, 0) < Version(8, 4, 1))
        assertNull(Version.parse("8.4"))
        // Fewer than three parts, or a part that is not a number, gives null.
        assertNull(Version.parse("8.x.1"))

        val json = Moshi.Builder().build().adapter(Version::class.java)
        assertEquals("{\"major\":8,\"minor\":4,\"patch\":0}", json.toJson(Version(8, 4, 0)))
        assertEquals(Version(7, 0, 0), json.fromJson("{\"major\":7}"))

        assertEquals("X-Mobile-Auth-Error", AuthErrorHeaders.authErrorHeader)
        signIn()
        assertEquals(Version(8, 7, 0), PegaSdk.instance.serverVersion)
        assertEquals("X-Mobile-Authorization-Error", AuthErrorHeaders.authErrorHeader)
        PegaSdk.instance.serverVersion = Version(8, 3, 9)
        // The header name follows the server version: X-Mobile-Auth-Error by default and for
        // 8.3.9, X-Mobile-Authorization-Error for the 8.7.0 the server reports after sign-in.
        assertEquals("X-Mobile-Auth-Error", AuthErrorHeaders.authErrorHeader)
    }

    @Test
    fun everyRequestCarriesTheChannelId() {
        PegaSdk.instance.settings.putString("channel_id", "field-app")
        PegaSdk.instance.httpClient.newCall(Request.Builder().url(server.url + "version").build()).execute().close()
        // The channel_id setting is sent as the Pega-Channel-Id header.
        assertEquals("field-app", server.server.takeRequest().getHeader("Pega-Channel-Id"))
    }

    @Test
    fun logoutEndsTheSessionOnTheServerAndLocally() {
        // Because it starts non-null, the final assertNull passes only if onSessionError was
        // called with a null error.
        var reported: Throwable? = IllegalStateException("not reported")
        PegaSdk.instance.authentication().addObserver(object : AuthenticationObserver {
            override fun onSessionExpired(session: OidcSession) = Unit
            override fun onSessionError(session: OidcSession, error: Throwable?) {
                reported = error
            }
        })
        signIn()
        portalRequest()
        val cookie = "Pega-RULES=" + server.liveSessions.single()

        val logout = PegaSdk.instance.sessionManager.logout(null)
        awaitMain { logout.isCompleted }

        // Drains every recorded request and keeps those under /app/portal/.
        val paths = List(server.server.requestCount) { server.server.takeRequest() }.filter { it.path!!.contains("/app/portal/") }
        // Logout calls logoff before logout, both carrying the session cookie, and afterwards
        // nothing of the session is left on the server or the device.
        assertEquals(listOf("/prweb/app/portal/logoff", "/prweb/app/portal/logout"), paths.map { it.path })
        assertTrue(paths.all { it.getHeader("Cookie")!!.contains(cookie) })
        assertTrue(server.liveSessions.isEmpty())
        assertNull(AuthTokenManager.INSTANCE.activeToken)
        assertNull(CookieManager.getInstance().getCookie(PegaSdk.instance.baseUrl.toString()))
        assertNull(reported)
    }
}
