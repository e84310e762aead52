package com.lanritec.mobileclient.sdk.utils

import android.content.Context
import android.util.DisplayMetrics

object DisplayUtils {
    
    /**
     * Takes a [dp] value and transforms it to px pixels.
     */
    fun dpToPx(context: Context, dp: Int): Int {
        val displayMetrics: DisplayMetrics = context.resources.displayMetrics
        // DENSITY_DEFAULT is 160, so 10 dp at 480 dpi gives 30 px. Fractions truncate toward zero.
        val px = dp * (displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
        return px.toInt()
    }

    fun IntArray.isEnabled(): Boolean {
        // This is true when the state set contains state_enabled.
        return this.any { it == android.R.attr.state_enabled }
    }

    /**
     * Takes a [px] value and transforms it to dp pixels.
     */
    fun pxToDp(context: Context, px: Int): Int {
        val displayMetrics: DisplayMetrics = context.resources.displayMetrics
        // At 480 dpi, 45 px gives 15 dp. Fractions truncate toward zero.
        val dp = px / (displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
        return dp.toInt()
    }
}
