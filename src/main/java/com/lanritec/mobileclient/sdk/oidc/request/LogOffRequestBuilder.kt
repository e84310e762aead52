/*
 * Adds one logoff path segment to the given URL and sends the given cookie string as the Cookie
 * header.
 */
package com.lanritec.mobileclient.sdk.oidc.request

import okhttp3.HttpUrl
import okhttp3.Request

/**
 * The log-off request of the portal's browser session, carrying that session's cookie.
 */
class LogOffRequestBuilder(private val url: HttpUrl, private val cookie: String) {
    fun build() = Request.Builder()
        .url(url.newBuilder().addPathSegment("logoff").build())
        .header("Cookie", cookie)
        .build()
}
