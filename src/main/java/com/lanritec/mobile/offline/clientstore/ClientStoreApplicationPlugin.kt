/*
 * An AppPlugin subclass that adds nothing of its own to AppPlugin.
 */
package com.lanritec.mobile.offline.clientstore

import com.lanritec.mobileclient.sdk.observers.AppPlugin

class ClientStoreApplicationPlugin : AppPlugin()
