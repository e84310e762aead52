/*
 * Adds a Pega-Channel-Id header, taken from the SDK's channel id, to every outgoing request,
 * replacing any earlier value, and then passes the request on.
 */
package com.lanritec.mobileclient.sdk.utils

import com.lanritec.mobileclient.sdk.PegaSdk
import okhttp3.Interceptor
import okhttp3.Response

class ChannelIdInterceptor: Interceptor {

    companion object {}

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.request().newBuilder()
            .header("Pega-Channel-Id", PegaSdk.instance.channelId)
            .build()
            .let { chain.proceed(it) }
    }
}
