/*
 * The userinfo subject and name. A missing "name" reads as an empty string, and a null name is
 * left out of toJson.
 */
package com.lanritec.mobileclient.sdk.oidc.model

import org.json.JSONObject

class UserInfo(val sub: String, val name: String?) {
    fun toJson() = JSONObject().put("sub", sub).put("name", name).toString()

    companion object UserInfoFactory {
        fun fromJson(json: String?) = json?.let { JSONObject(it) }?.run { UserInfo(getString("sub"), optString("name")) }
    }
}
