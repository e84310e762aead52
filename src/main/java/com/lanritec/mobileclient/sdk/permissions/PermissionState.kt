/*
 * Holds which permissions are granted and denied, and asks again for the denied ones through
 * PermissionActivity.
 */
package com.lanritec.mobileclient.sdk.permissions

import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CompletableDeferred

class PermissionState(private val context: Context, val denied: List<String>, val granted: List<String>) {

    /**
     * Asks the system for the denied permissions through PermissionActivity and suspends until
     * the answer comes: newly granted and still denied.
     */
    suspend fun request(): PermissionResult {
        val answer = CompletableDeferred<PermissionResult>()
        // Set before the activity starts, because the activity completes whatever pending holds
        // when the answer arrives; a later request replaces it.
        PermissionActivity.pending = answer
        // FLAG_ACTIVITY_NEW_TASK is required because context need not be an activity.
        context.startActivity(
            Intent(context, PermissionActivity::class.java)
                .putExtra(PermissionActivity.PERMISSIONS, denied.toTypedArray())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        return answer.await()
    }
}
