/*
 * Resolves configuration keys, checking the SDK settings first and the shipped properties second.
 * Values are looked up on every access, so a changed setting takes effect without a restart.
 */
package com.lanritec.mobileclient.lib.configuration

import com.lanritec.mobileclient.lib.R
import com.lanritec.mobileclient.sdk.PegaSdk
import com.lanritec.mobileclient.web.layout.flags.BooleanFlag
import com.lanritec.mobileclient.web.layout.providers.FlagProvider
import splitties.init.appCtx
import java.util.Properties

/**
 * The app's configuration: the shipped res/raw/configuration.properties, where a value kept in
 * the SDK settings under the same key wins.
 */
class ConfigurationProvider private constructor() {
    /**
     * Loaded once, when instance is first used.
     */
    private val shipped = Properties().apply { appCtx.resources.openRawResource(R.raw.configuration).use { load(it) } }

    val offlineSettings = OfflineSettings()

    fun value(key: String): String? = PegaSdk.instance.settings.getString(key) ?: shipped.getProperty(key)

    inner class OfflineSettings : FlagProvider {
        // toBoolean is true only for "true" in any letter case. A missing key or "yes" gives
        // false.
        override fun getFlag() = BooleanFlag(value("offline_enabled").toBoolean())

        val isOfflineLoginEnabled
            get() = value("offline_login_enabled").toBoolean()
    }

    companion object {
        val instance by lazy { ConfigurationProvider() }

        val isPushEnabled
            get() = instance.value("push_enabled").toBoolean()
    }
}
