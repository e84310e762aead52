/*
 * Supplies a fixed list of application-level plugins through ApplicationPluginsFactory. The
 * companion's init block hands a new instance to register when the class is initialized, so
 * loading the class is what makes this factory available.
 */
package com.lanritec.mobile.plugins

import com.lanritec.mobile.offline.clientstore.ClientStoreApplicationPlugin
import com.lanritec.mobileclient.lib.LogRetrievalAppPlugin
import com.lanritec.mobileclient.sdk.observers.ApplicationPluginsFactory
import com.lanritec.mobileclient.sdk.observers.AppPlugin
import com.lanritec.mobileclient.sdk.observers.SDKApplicationPlugin
import com.lanritec.mobileclient.web.PMCApplicationPlugin
import com.lanritec.mobileclient.web.locationrecorder.LocationRecorderApplicationPlugin

class DefaultApplicationPluginsFactory() : ApplicationPluginsFactory() {

    companion object {
        init {
            register(DefaultApplicationPluginsFactory())
        }
    }

    /**
     * Built once per instance, in this order.
     */
    override val appPlugins: List<AppPlugin> = listOf(
        LocationRecorderApplicationPlugin(),
        ClientStoreApplicationPlugin(),
        PMCApplicationPlugin(),
        LogRetrievalAppPlugin(),
        SDKApplicationPlugin()
    )
}
