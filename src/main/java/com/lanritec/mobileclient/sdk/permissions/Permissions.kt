/*
 * Checks and requests Android runtime permissions and reports which ones ended up granted and
 * which denied. requestFor splits the requested permissions by their current grant status and
 * returns at once if none are denied. Otherwise it records them in a preference set, asks for them
 * through PermissionState and merges the new grants with the earlier ones. requestAsync runs the
 * same flow inside the SDK's coroutine scope and passes the result to a callback. A shared mutex
 * lets only one request flow run at a time.
 */
package com.lanritec.mobileclient.sdk.permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.lanritec.mobileclient.sdk.PegaSdk
import com.lanritec.mobileclient.sdk.log.Logger
import com.lanritec.mobileclient.sdk.preferences.PreferenceStore
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import splitties.init.appCtx

object Permissions {

    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    private val cameraAndStoragePermissions = arrayOf(
        Manifest.permission.CAMERA,
        *storagePermissions
    )

    val locationPermissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    private val mutex = Mutex()

    /**
     * Callers get the camera permission plus both storage permissions; the location permissions
     * are not part of this set.
     */
    val requiredPermissions: Array<String>
        get() = cameraAndStoragePermissions

    /**
     * True only when every listed permission is granted, so an empty array also yields true.
     */
    fun hasAll(permissions: Array<String>, context: Context) =
        permissions.all { permission ->
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }

    /**
     * Groups each permission by its checkSelfPermission result and logs both groups. A status with
     * no entries becomes an empty list, so PermissionState always receives two non-null lists.
     */
    private fun groupByGrant(context: Context, permissions: Array<String>) =
        permissions.groupBy { permission ->
            ContextCompat.checkSelfPermission(context, permission)
        }.let {
            val rejected = it[PackageManager.PERMISSION_DENIED] ?: emptyList()
            val accepted = it[PackageManager.PERMISSION_GRANTED] ?: emptyList()
            Logger.info("Permissions", "already granted for " + accepted.joinToString())
            Logger.info("Permissions", "still denied for " + rejected.joinToString())
            PermissionState(context, rejected, accepted)
        }

    suspend fun requestFor(permissions: Array<String>, context: Context): PermissionResult {
        Logger.info("Permissions", "requestFor for " + permissions.joinToString())
        // The lock covers the whole check-and-request sequence, so a second caller waits and then
        // re-checks grants that the first request may already have changed.
        return mutex.withLock {
            val sharedPref = PreferenceStore(appCtx, "pega.permissions.prefs")
            val permissionState = groupByGrant(context, permissions)
            val requestedSet = sharedPref.getStringSet("Permissions") ?: setOf()

            if (permissionState.denied.isEmpty()) {
                PermissionResult(permissionState.granted, permissionState.denied)
            } else {
                // Adds this call's permissions to the stored set of every permission requested so
                // far. The set is written before the request is made, and only when something is
                // still denied.
                sharedPref.putStringSet("Permissions", permissions.toSet() + requestedSet)
                val requestResult = permissionState.request()
                Logger.info("Permissions", "now granted for " + requestResult.granted.joinToString())
                Logger.info("Permissions", "now denied for " + requestResult.denied.joinToString())
                // Permissions granted by the request plus those that were already granted
                PermissionResult(requestResult.granted + permissionState.granted, requestResult.denied)
            }
        }
    }

    /**
     * The handler is invoked inside the coroutine launched in PegaSdk.instance.scope, so the
     * thread it runs on depends on that scope's dispatcher.
     */
    fun requestAsync(
        permissions: Array<String>,
        context: Context,
        completionHandler: (PermissionResult) -> Unit
    ) {
        PegaSdk.instance.scope.launch {
            completionHandler(requestFor(permissions, context))
        }
    }
}
