/*
 * Keeps an Android WebView's cookie-based server session in step with the SDK. For each server
 * request without an Authorization header, interceptRequest looks for a Pega-RULES cookie in the
 * WebView CookieManager. If the cookie is missing, it calls the web auth endpoint under the shared
 * lock, copies the Set-Cookie headers into CookieManager and records the outcome in sessionState.
 * While the state is Failed, every such request gets a 555 "Dummy" placeholder page and observers
 * are told the error, until resetSessionState or clearSession reverts the state. WebView HTTP
 * errors whose auth error contains invalid_request clear the local data and report expiry, and two
 * methods end the session on the server with fresh OkHttp clients.
 */
package com.lanritec.mobileclient.sdk.webview

import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.lanritec.mobileclient.sdk.PegaSdk
import com.lanritec.mobileclient.sdk.log.Logger
import com.lanritec.mobileclient.sdk.oidc.request.LogOffRequestBuilder
import com.lanritec.mobileclient.sdk.utils.AuthErrorHeaders
import com.lanritec.mobileclient.sdk.utils.BaseCookieJar
import okhttp3.Cookie
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.locks.ReentrantReadWriteLock
import javax.net.ssl.SSLException
import kotlin.concurrent.read
import kotlin.concurrent.write

internal class BrowserSessionManager(private val cookieJar: BaseCookieJar) {

    /**
     * Lazy, so CookieManager.getInstance runs on first use rather than when the manager is
     * constructed.
     */
    private val cookieManager by lazy { CookieManager.getInstance() }

    /**
     * CopyOnWriteArraySet lets observers be added or removed while a notification loop iterates
     * it, and ignores duplicate registrations.
     */
    private val observers: MutableSet<BrowserSessionErrorListener> = CopyOnWriteArraySet()

    companion object {
        // It lives in the companion object, so every manager instance shares one lock even though
        // each instance has its own sessionState.
        private val sessionLock = ReentrantReadWriteLock()

        // Matches only the placeholder pairing: 555 with "Dummy" is true, while 555 with any other
        // reason or 200 with "Dummy" is false.
        fun isDummyResponse(code: Int, reason: String) = code == RESPONSE_CODE && reason == RESPONSE_REASON

        private const val RESPONSE_CODE = 555

        private const val RESPONSE_REASON = "Dummy"

        // Placeholder page served instead of a request when no browser session could be established
        private fun createDummyResponse(): WebResourceResponse {
            val dataString = "<!doctype html>"
            val inputStream = ByteArrayInputStream(dataString.toByteArray())
            return WebResourceResponse("text/html", "UTF-8", inputStream).apply {
                // The non-standard code and reason phrase are what isDummyResponse checks for.
                setStatusCodeAndReasonPhrase(RESPONSE_CODE, RESPONSE_REASON)
            }
        }
    }

    /**
     * NotEstablished allows a new attempt, Failed keeps the error so later requests fail without
     * another network call, and Established means the last attempt got a 200.
     */
    private sealed class SessionState {
        object NotEstablished: SessionState()
        class Failed(val errorInfo: BrowserSessionErrorInfo): SessionState()
        object Established : SessionState()
    }

    /**
     * Read and changed only inside sessionLock blocks.
     */
    private var sessionState: SessionState = SessionState.NotEstablished

    /**
     * Consulted only for 403 responses; a missing header or any other value maps to
     * INSUFFICIENT_PERMISSIONS.
     */
    private fun mapErrorInfo(response: Response): BrowserSessionErrorInfo {
        return when(response.header(AuthErrorHeaders.authErrorHeader)) {
            "invalid_request", "mobile_auth_service_disabled" -> BrowserSessionErrorInfo.MOBILE_AUTHSERVICE_DISABLED
            else -> BrowserSessionErrorInfo.INSUFFICIENT_PERMISSIONS
        }
    }

    /**
     * Network failures become states rather than exceptions. SSLException is caught before its
     * superclass IOException, so TLS failures map to SECURE_CONNECTION. IllegalStateException from
     * missing URLs still propagates.
     */
    private fun establishSession(): SessionState {
        try {
            val response = requestSession()
            // logFailure reads the body, so it has to run before close.
            if (response.code != 200) logFailure(response)
            // After close, only the status code and headers are read.
            response.close()
            return when (response.code) {
                200 -> SessionState.Established
                // For example, 401 gives Failed(SESSION_EXPIRED) and 500 gives
                // Failed(INTERNAL_ERROR).
                400, 401 -> SessionState.Failed(BrowserSessionErrorInfo.SESSION_EXPIRED)
                403 -> SessionState.Failed(mapErrorInfo(response))
                else -> SessionState.Failed(BrowserSessionErrorInfo.INTERNAL_ERROR)
            }
        } catch (e: SSLException) {
            return SessionState.Failed(BrowserSessionErrorInfo.SECURE_CONNECTION)
        } catch (e: IOException) {
            return SessionState.Failed(BrowserSessionErrorInfo.NO_CONNECTION)
        }
    }

    /**
     * Returns the open response, which the caller must close. Its cookies are already copied into
     * the WebView store when it returns.
     */
    fun requestSession(reAuth: Boolean = false): Response {
        // Throws IllegalStateException when either URL is unset; serverUrl scopes the cookies and
        // webAuthUrl is the endpoint called.
        val serverUrl = PegaSdk.instance.serverUrl ?: throw IllegalStateException("serverURL is null")
        var url = PegaSdk.instance.webAuthUrl ?: throw IllegalStateException("webAuthUrl is null")
        if (reAuth) {
            url = url.newBuilder()
                .addQueryParameter("reAuth", "true")
                .build()
        }

        val request = Request.Builder().url(url).build()

        val response = PegaSdk.instance.httpClient.newCall(request).execute()

        val cookies = response.headers("Set-Cookie")
            .mapNotNull { cookieString -> Cookie.parse(serverUrl, cookieString) }

        cookies.forEach { cookie ->
            Logger.d("BrowserSession", "Saving '${cookie.name}' cookie, path: ${cookie.path}")
            // Each cookie is stored under serverUrl in its header string form, which keeps the
            // path and attributes.
            cookieManager.setCookie(serverUrl.toString(), cookie.toString())
        }

        return response
    }


    private fun logFailure(response: Response) {
        val authError = response.header(AuthErrorHeaders.authErrorHeader) ?: ""
        Logger.d("BrowserSession", "Establish browser session request failed: ${response.code}, $authError")
        val body = response.body
        if (body != null) {
            // body.string() consumes the stream, so the body can be read only once.
            Logger.d("BrowserSession", "Failed response body: ${body.string()}")
        }
    }

    /**
     * Substring test on the whole cookie header, so any cookie name or value containing
     * "Pega-RULES" counts.
     */
    private fun CookieManager.hasPegaRulesCookie(url: String): Boolean = getCookie(url)?.contains("Pega-RULES") ?: false

    private fun hasValidCookie(): Boolean {
        // Checks the base URL both without and with a trailing slash, and a match in either form
        // is enough.
        val constellationUrlString = PegaSdk.instance.baseUrl.toString().removeSuffix("/")
        return cookieManager.hasPegaRulesCookie(constellationUrlString) || cookieManager.hasPegaRulesCookie("$constellationUrlString/")
    }

    private fun isServerRequest(request: WebResourceRequest): Boolean {
        val requestUrlString = request.url.toString()
        // Drops the query and fragment from serverUrl, then does a prefix test on the raw request
        // URL string.
        val expectedUrl = PegaSdk.instance.serverUrl?.newBuilder()?.query(null)?.fragment(null).toString()
        return requestUrlString.startsWith(expectedUrl)
    }

    /**
     * The header name is matched case-insensitively, and requests that carry Authorization are not
     * given a cookie session.
     */
    private fun hasAuthorizationHeader(request: WebResourceRequest) = request.requestHeaders.keys.any { it.equals("Authorization", true) }

    private fun needsSession(request: WebResourceRequest) = isServerRequest(request) && !hasAuthorizationHeader(request)

    fun addObserver(observer: BrowserSessionErrorListener) = observers.add(observer)

    fun removeObserver(observer: BrowserSessionErrorListener) = observers.remove(observer)

    /**
     * Also drops the "Pega-Services" cookie from the SDK jar and removes every WebView cookie, not
     * only server ones, so the next server request starts a new attempt.
     */
    fun clearSession() {
        sessionLock.write {
            Logger.d("BrowserSession", "Clearing browser session local data")
            sessionState = SessionState.NotEstablished
            cookieJar.clearCookies("Pega-Services")
            cookieManager.removeAllCookies(null)
        }
    }

    /**
     * Clears the data first, so observers get the event afterwards. A null request yields an event
     * with no throwable.
     */
    private fun notifySessionExpired(view: PMCWebView?, request: WebResourceRequest?) {
        Logger.d("BrowserSession", "Browser session expired")
        clearSession()
        observers.forEach {
            it.onSessionError(SessionErrorEvent(BrowserSessionErrorInfo.SESSION_EXPIRED, request?.let { WebRequestException(request) }), view)
        }
    }

    /**
     * Only an authError containing "invalid_request" counts as expiry and returns true; anything
     * else returns false. statusCode is only logged.
     */
    fun handleHttpError(request: WebResourceRequest? = null, statusCode: Int? = null, authError: String?, view: PMCWebView? = null): Boolean {
        Logger.d("BrowserSession", "HTTP error occurred: ${statusCode ?: ""} ${authError ?: ""}")
        return if (authError?.contains("invalid_request") == true) {
            notifySessionExpired(view, request)
            true
        } else {
            false
        }
    }

    fun onHttpError(request: WebResourceRequest?, response: WebResourceResponse, view: PMCWebView?): Boolean {
        // A case-insensitive sorted map lets header lookups ignore name case, and WWW-Authenticate
        // wins over the auth error header.
        val headers = response.responseHeaders.toSortedMap(String.CASE_INSENSITIVE_ORDER)
        val errorHeader = headers["WWW-Authenticate"] ?: headers[AuthErrorHeaders.authErrorHeader]
        return handleHttpError(request, response.statusCode, errorHeader, view)
    }

    /**
     * Returns null to let the WebView load normally, or the placeholder when the session failed.
     * Non-server requests and requests with Authorization skip the lock.
     */
    fun interceptRequest(request: WebResourceRequest?, view: PMCWebView?): WebResourceResponse? {
        return if (request != null && needsSession(request)) {
            sessionLock.read {
                // Fast path: the cookie exists, so nothing changes.
                if (hasValidCookie()) {
                    return null
                }

                // Established without a cookie means the cookie was lost, so local data is reset
                // before trying again.
                if (sessionState is SessionState.Established) {
                    Logger.w("BrowserSession", "Re-establishing browser session, as Pega-RULES cookie is no available")
                    clearSession()
                }

                sessionLock.write {
                    // Only NotEstablished triggers the network call; a Failed state is reused as
                    // is.
                    if (sessionState is SessionState.NotEstablished) {
                        Logger.i("BrowserSession", "Establishing browser session for ${request.url} request")
                        sessionState = establishSession()
                        // The local copy shadows the property so the is-checks can smart-cast it.
                        val sessionState = sessionState
                        if (sessionState is SessionState.Established) {
                            Logger.i("BrowserSession", "Successfully established browser session")
                        } else if (sessionState is SessionState.Failed) {
                            Logger.e("BrowserSession", "Failed to establish browser session: ${sessionState.errorInfo}")
                        }
                    }
                    val sessionState = sessionState
                    // Each intercepted server request made while the state is Failed notifies
                    // observers again and gets its own placeholder.
                    return if (sessionState is SessionState.Failed) {
                        observers.forEach { observer ->
                            observer.onSessionError(
                                SessionErrorEvent(sessionState.errorInfo, WebRequestException(request)),
                                view
                            )
                        }
                        createDummyResponse()
                    } else {
                        null
                    }
                }
            }
        } else {
            null
        }
    }

    /**
     * Sends the WebView's cookie header for the base URL. Returns null with no network call when
     * there is none; otherwise the caller owns the response.
     */
    internal fun logOffOnServer(): Response? {
        Logger.i("BrowserSession", "Killing browser session on the server side")
        // Throws IllegalStateException when baseUrl is null.
        val constellationUrl = checkNotNull(PegaSdk.instance.baseUrl)
        val pegaRulesCookie = cookieManager.getCookie(constellationUrl.toString())
        return if (pegaRulesCookie == null) {
            Logger.w("BrowserSession", "No cookie found for $constellationUrl, skipping log off request")
            null
        } else {
            Logger.d("BrowserSession", "Sending log off request to $constellationUrl")
            val logOffRequest = LogOffRequestBuilder(constellationUrl, pegaRulesCookie).build()
            OkHttpClient().newCall(logOffRequest).execute()
        }
    }

    /**
     * Synchronous GET to the base URL plus a "logout" segment, through a client with
     * LogoutInterceptor; the caller must close the response.
     */
    internal fun logoutOnServer(): Response {
        Logger.d(
            "BrowserSession",
            "Killing constellation browser session on the server side. Sending log out request"
        )

        val request = Request.Builder()
            .url(
                PegaSdk.instance.baseUrl?.newBuilder()
                    ?.addPathSegment("logout")
                    ?.build()
                    ?: throw IllegalStateException("Required value was null.")
            ).build()

        val client = OkHttpClient().newBuilder()
            .addInterceptor(LogoutInterceptor())
            .build()

        return client.newCall(request).execute()
    }

    /**
     * Only Failed goes back to NotEstablished, which lets the next interception retry; other
     * states are left unchanged.
     */
    fun resetSessionState() {
        sessionLock.write {
            if (sessionState is SessionState.Failed) {
                Logger.d("BrowserSession", "Resetting browser session status")
                sessionState = SessionState.NotEstablished
            }
        }
    }
}
