/*
 * Sets FLAG_SECURE as both the value and the mask, so no other window flag changes.
 */
package com.lanritec.mobileclient.lib.security

import android.app.Activity
import android.view.WindowManager

object ScreenSecurity {
    /**
     * The window's content stays out of screenshots and the recent apps.
     */
    fun secure(activity: Activity) = activity.window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
}
