/*
 * Adapts a permission request result into the WebView geolocation callback, allowing the origin
 * only when every location permission was granted, and never asking WebView to retain that
 * decision.
 */
package com.lanritec.mobileclient.sdk.webview

import android.webkit.GeolocationPermissions
import com.lanritec.mobileclient.sdk.permissions.PermissionResult
import com.lanritec.mobileclient.sdk.permissions.Permissions

internal class GeolocationPermissionCallback(private val callback: GeolocationPermissions.Callback, private val origin: String?) : (PermissionResult) -> Unit {

    override fun invoke(result: PermissionResult) {
        callback.invoke(origin, result.granted.containsAll(Permissions.locationPermissions.toList()), false)
    }
}
