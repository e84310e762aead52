/*
 * Wraps one private SharedPreferences file. Writes use apply, so they reach memory at once and
 * disk in the background.
 */
package com.lanritec.mobileclient.sdk.preferences

import android.content.Context

/**
 * A named SharedPreferences file of the app.
 */
class PreferenceStore(context: Context, name: String) {
    private val preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getString(key: String): String? = preferences.getString(key, null)

    /**
     * A null value removes the key.
     */
    fun putString(key: String, value: String?) = preferences.edit().putString(key, value).apply()

    /**
     * The returned set belongs to SharedPreferences and must not be modified.
     */
    fun getStringSet(key: String): Set<String>? = preferences.getStringSet(key, null)

    fun putStringSet(key: String, value: Set<String>) = preferences.edit().putStringSet(key, value).apply()

    fun clear() = preferences.edit().clear().apply()
}
