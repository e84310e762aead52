/*
 * Schedules one coroutine on the SDK scope. It waits until the current token's expiresAt, then
 * tells Authentication's observers the session expired.
 */
package com.lanritec.mobileclient.sdk.oidc.task

import com.lanritec.mobileclient.sdk.PegaSdk
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Expires the session when the access token's lifetime runs out.
 */
class SessionTaskWatchdog {
    private var job: Job? = null

    fun start() {
        // Any earlier wait is cancelled first, so repeated starts leave one timer; this happens
        // even when there is no token to schedule.
        stop()
        val token = AuthTokenManager.INSTANCE.oidcToken ?: return
        job = PegaSdk.instance.scope.launch {
            // For example, an expiresAt 60000 ms ahead waits 60 s. A past expiry gives a negative
            // delay, which returns at once.
            delay(token.expiresAt - System.currentTimeMillis())
            PegaSdk.instance.authentication().sessionExpired()
        }
    }

    fun stop() {
        job?.cancel()
    }
}
