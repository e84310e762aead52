/*
 * Lets library code find the app's login and main activity classes.
 */
package com.lanritec.mobileclient.lib

import android.content.Context
import com.lanritec.mobileclient.lib.login.BaseLoginActivity
import kotlin.reflect.KClass

/**
 * The app's concrete activities, registered by its Application.
 */
interface ActivityRegistry {
    val mainActivity: KClass<out MainActivity>
    val loginActivity: KClass<out BaseLoginActivity>

    companion object {
        // The Application object must implement this interface, or the cast throws
        // ClassCastException.
        fun from(context: Context) = context.applicationContext as ActivityRegistry
    }
}
