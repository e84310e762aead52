/*
 * Asks the system for permissions, completes the deferred that PermissionState placed in pending,
 * then closes.
 */
package com.lanritec.mobileclient.sdk.permissions

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import kotlinx.coroutines.CompletableDeferred

/**
 * Requests the permissions of its intent and hands the answer to the pending PermissionState.
 */
class PermissionActivity : Activity() {

    companion object {
        const val PERMISSIONS = "permissions"
        internal var pending: CompletableDeferred<PermissionResult>? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The intent must carry the PERMISSIONS string array; request code 1 is not checked when
        // the result arrives.
        requestPermissions(intent.getStringArrayExtra(PERMISSIONS)!!, 1)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Indices are split by their grant result: [CAMERA, LOCATION] with [GRANTED, DENIED] gives
        // granted [CAMERA] and denied [LOCATION]. An interrupted request gives two empty lists.
        val (granted, denied) = permissions.indices.partition { grantResults[it] == PackageManager.PERMISSION_GRANTED }
        pending?.complete(PermissionResult(granted.map { permissions[it] }, denied.map { permissions[it] }))
        finish()
    }
}
