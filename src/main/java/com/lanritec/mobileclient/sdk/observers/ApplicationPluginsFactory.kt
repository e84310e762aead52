/*
 * A global list of application plugin factories; register only appends, so a factory registered
 * twice appears twice.
 */
package com.lanritec.mobileclient.sdk.observers

abstract class ApplicationPluginsFactory {
    abstract val appPlugins: List<AppPlugin>

    companion object {
        val factories = mutableListOf<ApplicationPluginsFactory>()

        fun register(factory: ApplicationPluginsFactory) {
            factories += factory
        }
    }
}
