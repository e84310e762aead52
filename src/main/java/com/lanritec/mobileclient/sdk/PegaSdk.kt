/*
 * Holds the app-wide services: the settings, the coroutine scope, the session and authentication
 * objects, the cookies and the HTTP client that all requests go through. serverVersion is cached
 * in the settings and refreshed from the server by refreshServerVersion.
 */
package com.lanritec.mobileclient.sdk

import androidx.lifecycle.Lifecycle
import com.lanritec.mobileclient.lib.configuration.ConfigurationProvider
import com.lanritec.mobileclient.sdk.observers.ApplicationPluginsFactory
import com.lanritec.mobileclient.sdk.oidc.Authentication
import com.lanritec.mobileclient.sdk.oidc.OidcSession
import com.lanritec.mobileclient.sdk.oidc.task.AuthTokenManager
import com.lanritec.mobileclient.sdk.oidc.task.SessionTaskWatchdog
import com.lanritec.mobileclient.sdk.preferences.PreferenceStore
import com.lanritec.mobileclient.sdk.utils.BaseCookieJar
import com.lanritec.mobileclient.sdk.utils.ChannelIdInterceptor
import com.lanritec.mobileclient.sdk.utils.Version
import com.lanritec.mobileclient.sdk.webview.BrowserSessionManager
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import splitties.init.appCtx

/**
 * The SDK core. The Application creates the one instance at start; URLs and the channel id are
 * read from the configuration on each use.
 */
class PegaSdk : PegaCore {

    companion object {
        /**
         * Accessing instance before the Application assigns it throws
         * UninitializedPropertyAccessException.
         */
        @JvmStatic
        lateinit var instance: PegaSdk

        fun instance() = instance
    }

    /**
     * Key/value settings; a value kept here wins over the shipped configuration.
     */
    val settings = PreferenceStore(appCtx, "settings")
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others. Work launched here runs
     * on the main thread unless it switches dispatcher.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    val services = Services()
    internal val sessionManager = SessionManager()
    override val errorState = ErrorState()
    private val authentication = Authentication()
    /**
     * Declared before browserSessionManager and httpClient, whose initializers read it, because
     * properties initialize in declaration order.
     */
    private val cookieJar = BaseCookieJar()
    internal val browserSessionManager = BrowserSessionManager(cookieJar)

    /**
     * Null when server_url is missing or is not a valid HTTP URL. Relative paths resolve against
     * it, so a server path /a/ gives /a/app/portal/ for baseUrl and /a/webauth for webAuthUrl.
     */
    val serverUrl: HttpUrl?
        get() = ConfigurationProvider.instance.value("server_url")?.toHttpUrlOrNull()

    /**
     * The portal, under the server URL.
     */
    val baseUrl: HttpUrl?
        get() = serverUrl?.resolve("app/portal/")

    val webAuthUrl: HttpUrl?
        get() = serverUrl?.resolve("webauth")

    /**
     * An empty string when channel_id is not configured.
     */
    val channelId: String
        get() = ConfigurationProvider.instance.value("channel_id").orEmpty()

    /**
     * Every request carries the channel id, the active access token and the SDK's cookies.
     */
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(ChannelIdInterceptor())
        .addInterceptor { chain ->
            val token = AuthTokenManager.INSTANCE.activeToken
            // The token is read per request, so a login or logout applies to the next call. header
            // replaces any Authorization value already set.
            chain.proceed(token?.let { chain.request().newBuilder().header("Authorization", "Bearer $it").build() } ?: chain.request())
        }
        .cookieJar(cookieJar)
        .build()

    /**
     * Kept in the settings as JSON, so it is known at the next start before the server answers.
     */
    var serverVersion: Version?
        get() = settings.getString("server_version")?.let { versionJson.fromJson(it) }
        set(value) = settings.putString("server_version", value?.let { versionJson.toJson(it) })

    /**
     * Used only to read and write the stored copy. The server's body is parsed with
     * Version.Adapter in refreshServerVersion.
     */
    private val versionJson = Moshi.Builder().build().adapter(Version::class.java)

    /**
     * Reads the server's "major.minor.patch" version string; call it off the main thread.
     */
    fun refreshServerVersion() {
        // This call blocks. It throws IllegalStateException without a server_url and lets an
        // IOException from the call propagate.
        val request = Request.Builder().url(checkNotNull(serverUrl?.resolve("version"))).build()
        // use closes the response once the body is read.
        val body = httpClient.newCall(request).execute().use { it.body!!.string() }
        serverVersion = Moshi.Builder().add(Version.Adapter()).build().adapter(Version::class.java).fromJson(body)
    }

    fun authentication() = authentication

    internal fun browserSession() = browserSessionManager

    /**
     * The registered application plugins follow the given lifecycle.
     */
    fun bindLifecycle(lifecycle: Lifecycle) {
        ApplicationPluginsFactory.factories.flatMap { it.appPlugins }.forEach(lifecycle::addObserver)
    }

    class Services {
        /**
         * Created once with the SDK, so all callers share one OidcSession and one watchdog.
         */
        val oidcSession = OidcSession()
        val sessionTaskWatchdog = SessionTaskWatchdog()
    }
}
