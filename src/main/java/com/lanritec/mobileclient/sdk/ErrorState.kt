/*
 * Remembers which components have shown an error, and WebViewComponent shows one only when report
 * returns true. Example: report(a) gives true, report(a) gives false, then after reset(),
 * report(a) gives true.
 */
package com.lanritec.mobileclient.sdk

import com.lanritec.mobileclient.sdk.components.ViewComponent

/**
 * A component shows one error at a time: a second one is dropped until reset.
 */
class ErrorState {
    private val components = mutableSetOf<ViewComponent>()

    /**
     * True when the component had no error shown yet.
     */
    fun report(component: ViewComponent) = components.add(component)

    fun reset() = components.clear()
}
