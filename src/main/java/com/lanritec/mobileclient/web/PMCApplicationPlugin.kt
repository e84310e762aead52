/*
 * An AppPlugin with no lifecycle overrides, so every callback does nothing.
 */
package com.lanritec.mobileclient.web

import com.lanritec.mobileclient.sdk.observers.AppPlugin

class PMCApplicationPlugin : AppPlugin()
