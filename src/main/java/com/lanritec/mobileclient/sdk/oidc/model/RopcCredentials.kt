/*
 * Username and password for the password grant, round-tripped through JSON. fromJson gives null
 * for null input and throws when a field is missing.
 */
package com.lanritec.mobileclient.sdk.oidc.model

import org.json.JSONObject

class RopcCredentials(val username: String, val password: String) {
    fun toJson() = JSONObject().put("username", username).put("password", password).toString()

    companion object RopcCredentialsFactory {
        fun fromJson(json: String?) = json?.let { JSONObject(it) }?.run { RopcCredentials(getString("username"), getString("password")) }
    }
}
