/*
 * Callbacks about a bottom bar view's layout and translation, plus whether it can scroll.
 */
package com.lanritec.mobileclient.sdk.components

import android.view.View

interface BottomBarListener {
    fun onLayout(view: View)

    fun onTranslationChanged(view: View, translation: Int, height: Int)

    fun canScroll(): Boolean
}
