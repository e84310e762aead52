/*
 * Classifies URLs by comparing only their host with the server URL's host, ignoring scheme and
 * port, and opens the others externally. A URL without a host is never in-app, so mailto:x is
 * ignored while /path and about:blank are not.
 */
package com.lanritec.mobileclient.sdk.utils.url

import android.content.Intent
import android.net.Uri
import com.lanritec.mobileclient.sdk.PegaSdk
import splitties.init.appCtx

object UrlUtils {

    /**
     * In-app URLs are those on the server URL's host.
     */
    fun isInAppUrl(uri: Uri?) = uri?.host != null && uri.host == PegaSdk.instance.serverUrl?.host

    fun openExternal(uri: Uri?) {
        // NEW_TASK is needed because appCtx is the application context, not an activity.
        appCtx.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * Absolute URLs outside the app open in the external browser, so no component is prepared
     * for them; relative, about: and in-app URLs are not ignored.
     */
    fun isIgnoredUrl(uri: Uri) = uri.isAbsolute && uri.scheme != "about" && !isInAppUrl(uri)
}
