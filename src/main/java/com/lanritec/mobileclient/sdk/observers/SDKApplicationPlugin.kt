/*
 * An AppPlugin that overrides no lifecycle callback, so each callback does nothing.
 */
package com.lanritec.mobileclient.sdk.observers

class SDKApplicationPlugin : AppPlugin()
