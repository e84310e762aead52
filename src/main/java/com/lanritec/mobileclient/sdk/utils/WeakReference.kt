/*
 * A delegate for read-only properties: val a by weakReference(x) yields x until x is garbage
 * collected, then null.
 */
package com.lanritec.mobileclient.sdk.utils

import java.lang.ref.WeakReference
import kotlin.properties.ReadOnlyProperty

/**
 * A property that holds its value weakly; it reads null once the value is collected.
 */
fun <T> weakReference(value: T) = object : ReadOnlyProperty<Any?, T?> {
    private val reference = WeakReference(value)

    override fun getValue(thisRef: Any?, property: kotlin.reflect.KProperty<*>) = reference.get()
}
