/*
 * Stand-in for the portal server, which can't be had here: an okhttp MockWebServer on this
 * machine with a dispatcher of ours, serving from stubs/portal-data.json. It does the server's
 * work for the app: the OAuth password grant and user info, the server version, the browser
 * session (web auth URL and Pega-RULES cookie), the portal page, log-off and logout, and the
 * offline tables as record streams.
 */
package stubs

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class PortalServer : Dispatcher() {
    private val data = JSONObject(File("stubs/portal-data.json").readText())
    private val tokens = ConcurrentHashMap<String, JSONObject>()
    private val sessions = ConcurrentHashMap<String, JSONObject>()
    val server = MockWebServer().also { it.dispatcher = this }

    /**
     * The server URL, under which the app finds every endpoint.
     */
    val url: String = server.url("/prweb/").toString()

    var version: String = data.getString("version")

    val liveSessions: Set<String>
        get() = sessions.keys

    fun user(name: String): JSONObject = users().first { it.getString("name") == name }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath.removePrefix("/prweb/")
        return when (path) {
            "oauth2/token" -> token(request)
            "oauth2/userinfo" -> tokenUser(request)?.let {
                json(JSONObject().put("sub", it.getString("sub")).put("name", it.getString("fullName")).toString())
            } ?: MockResponse().setResponseCode(401)
            "version" -> json(JSONObject.quote(version))
            "webauth" -> webAuth(request)
            "app/portal/" -> if (liveSession(request) != null) {
                MockResponse().setHeader("Content-Type", "text/html").setBody("<!doctype html><title>Portal</title>")
            } else MockResponse().setResponseCode(401)
            "app/portal/logoff", "app/portal/logout" -> MockResponse().setResponseCode(if (liveSession(request)?.let(sessions::remove) != null) 200 else 401)
            "clientstore" -> json(JSONArray(tables().map { table ->
                JSONObject().put("name", table.getString("name")).put("columns", table.getJSONArray("columns")).put("keys", table.getJSONArray("keys"))
            }).toString())
            else -> tables().firstOrNull { path == "clientstore/" + it.getString("name") }?.let { MockResponse().setBody(records(it)) }
                ?: MockResponse().setResponseCode(404)
        }
    }

    /**
     * Password grant: a new random token with its lifetime, or the OAuth error invalid_grant.
     */
    private fun token(request: RecordedRequest): MockResponse {
        val form = request.body.readUtf8().split("&").associate {
            val (key, value) = it.split("=", limit = 2)
            key to java.net.URLDecoder.decode(value, "UTF-8")
        }
        val user = users().firstOrNull { it.getString("name") == form["username"] && it.getString("password") == form["password"] }
        if (form["grant_type"] != "password" || user == null) {
            return json(JSONObject().put("error", "invalid_grant").toString()).setResponseCode(400)
        }
        val token = UUID.randomUUID().toString()
        tokens[token] = user
        return json(JSONObject().put("access_token", token).put("token_type", "bearer").put("expires_in", data.getLong("tokenLifetime")).toString())
    }

    /**
     * A valid bearer token opens a browser session; a user without portal access gets 403 with
     * the auth error header under the name of this server's version.
     */
    private fun webAuth(request: RecordedRequest): MockResponse {
        val user = tokenUser(request) ?: return MockResponse().setResponseCode(401)
        if (!user.getBoolean("access")) {
            val (major, minor) = version.split(".").map(String::toInt)
            val header = if (major > 8 || major == 8 && minor >= 4) "X-Mobile-Authorization-Error" else "X-Mobile-Auth-Error"
            return MockResponse().setResponseCode(403).setHeader(header, user.getString("authError"))
        }
        val session = UUID.randomUUID().toString()
        sessions[session] = user
        return MockResponse().addHeader("Set-Cookie", "Pega-RULES=$session; Path=/prweb")
    }

    /**
     * The record stream of a table: "U" and every value of each row, "D" and the key values of
     * each deleted row, then "T". Each value is its length, ":" and its text; null has length 0.
     */
    private fun records(table: JSONObject): String {
        fun record(operation: String, values: JSONArray) = operation + (0 until values.length()).joinToString("") {
            val text = if (values.isNull(it)) "" else values.get(it).toString()
            "${text.length}:$text"
        }
        val rows = table.getJSONArray("rows")
        val deleted = table.getJSONArray("deleted")
        return (0 until rows.length()).joinToString("") { record("U", rows.getJSONArray(it)) } +
            (0 until deleted.length()).joinToString("") { record("D", deleted.getJSONArray(it)) } + "T"
    }

    private fun tokenUser(request: RecordedRequest) = request.getHeader("Authorization")?.removePrefix("Bearer ")?.let { tokens[it] }

    private fun liveSession(request: RecordedRequest) =
        request.getHeader("Cookie")?.let { Regex("Pega-RULES=([^;\\s]+)").find(it)?.groupValues?.get(1) }?.takeIf(sessions::containsKey)

    private fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)

    private fun users() = data.getJSONArray("users").let { array -> List(array.length()) { array.getJSONObject(it) } }

    private fun tables() = data.getJSONArray("tables").let { array -> List(array.length()) { array.getJSONObject(it) } }
}
