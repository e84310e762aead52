/*
 * Declares the location recorder's application plugin, whose behavior all comes from AppPlugin.
 */
package com.lanritec.mobileclient.web.locationrecorder

import com.lanritec.mobileclient.sdk.observers.AppPlugin

class LocationRecorderApplicationPlugin : AppPlugin()
