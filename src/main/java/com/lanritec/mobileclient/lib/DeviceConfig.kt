/*
 * Holds the id of the tablet bool resource, for lookups through Resources.
 */
package com.lanritec.mobileclient.lib

object DeviceConfig {
    /**
     * A bool resource: true on sw600dp screens.
     */
    val isTablet = R.bool.is_tablet
}
