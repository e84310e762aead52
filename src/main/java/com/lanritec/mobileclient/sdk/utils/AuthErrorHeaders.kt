/*
 * Chooses the header that carries authentication errors: servers at 8.4.0 or newer use the longer
 * name, while older or unknown versions use the shorter one.
 */
package com.lanritec.mobileclient.sdk.utils

import com.lanritec.mobileclient.sdk.PegaSdk

class AuthErrorHeaders {
    companion object {
        val authErrorHeader: String get() {
            val serverVersion = PegaSdk.instance.serverVersion
            val mashupAuthErrorHeaderVersion = Version(8, 4, 0)

            return if (serverVersion != null && serverVersion >= mashupAuthErrorHeaderVersion) {
                "X-Mobile-Authorization-Error"
            } else "X-Mobile-Auth-Error"
        }
    }
}
