/*
 * Holds an access token and its lifetime. toJson writes the same keys that fromJson reads, so a
 * stored token reads back with its original issuedAt.
 */
package com.lanritec.mobileclient.sdk.oidc.model

import org.json.JSONObject

/**
 * The lifetime runs from issuedAt (ms) for expiresIn seconds.
 */
class OidcToken(val accessToken: String, val expiresIn: Long, val issuedAt: Long) {
    /**
     * In milliseconds: issuedAt 1000 and expiresIn 3600 give 3601000.
     */
    val expiresAt
        get() = issuedAt + expiresIn * 1000

    fun toJson() = JSONObject().put("access_token", accessToken).put("expires_in", expiresIn).put("issued_at", issuedAt).toString()

    /**
     * Reads the stored token and the server's token response alike; the latter is issued now.
     */
    companion object OidcTokenFactory {
        // A null string gives null; a missing access_token or expires_in throws JSONException.
        fun fromJson(json: String?) = json?.let { JSONObject(it) }?.run {
            OidcToken(getString("access_token"), getLong("expires_in"), optLong("issued_at", System.currentTimeMillis()))
        }
    }
}
