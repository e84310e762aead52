/*
 * Starts and stops the SDK's single sessionTaskWatchdog, which is created with its Services.
 */
package com.lanritec.mobileclient.lib.session.timeout

import com.lanritec.mobileclient.sdk.PegaSdk

object SessionTimeoutMonitor {
    fun start() = PegaSdk.instance.services.sessionTaskWatchdog.start()

    fun stop() = PegaSdk.instance.services.sessionTaskWatchdog.stop()
}
