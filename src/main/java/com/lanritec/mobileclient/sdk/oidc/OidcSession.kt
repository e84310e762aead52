/*
 * Runs the password grant and the user-info request against paths under the server URL. Both go
 * through call, which runs synchronously on the SDK's HTTP client and either returns the body or
 * throws.
 */
package com.lanritec.mobileclient.sdk.oidc

import com.lanritec.mobileclient.lib.configuration.ConfigurationProvider
import com.lanritec.mobileclient.sdk.PegaSdk
import com.lanritec.mobileclient.sdk.oidc.errors.OidcAuthException
import com.lanritec.mobileclient.sdk.oidc.model.OidcToken
import com.lanritec.mobileclient.sdk.oidc.model.RopcCredentials
import com.lanritec.mobileclient.sdk.oidc.model.UserInfo
import okhttp3.FormBody
import okhttp3.Request
import org.json.JSONObject

/**
 * The OAuth session with the server; its calls block, so they run off the main thread.
 */
class OidcSession : OidcSessionApi {
    /**
     * Read from the configuration on every access, not cached.
     */
    override val grantType: String?
        get() = ConfigurationProvider.instance.value("grant_type")

    /**
     * Resource owner password grant; the server's refusal throws OidcAuthException.
     */
    fun passwordGrant(credentials: RopcCredentials): OidcToken {
        // A missing client_id configuration is sent as an empty client_id field.
        val form = FormBody.Builder()
            .add("grant_type", "password")
            .add("username", credentials.username)
            .add("password", credentials.password)
            .add("client_id", ConfigurationProvider.instance.value("client_id").orEmpty())
            .build()
        return checkNotNull(OidcToken.OidcTokenFactory.fromJson(call(Request.Builder().url(url("oauth2/token")).post(form).build())))
    }

    fun userInfo() = checkNotNull(UserInfo.UserInfoFactory.fromJson(call(Request.Builder().url(url("oauth2/userinfo")).build())))

    /**
     * OkHttp resolves relative to the server URL: a server path /prweb/ gives /prweb/oauth2/token,
     * while /prweb without the slash gives /oauth2/token.
     */
    private fun url(path: String) = checkNotNull(PegaSdk.instance.serverUrl).resolve(path)!!

    private fun call(request: Request): String = PegaSdk.instance.httpClient.newCall(request).execute().use { response ->
        val body = response.body!!.string()
        // On a failed status the body must be a JSON object. Its "error" field, e.g.
        // "invalid_grant", becomes the message; if that field is absent, the status code, e.g.
        // "401", is used instead.
        if (!response.isSuccessful) throw OidcAuthException(JSONObject(body).optString("error", response.code.toString()))
        body
    }
}
