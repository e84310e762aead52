/*
 * Slides a bottom bar (LinearLayout) inside a CoordinatorLayout. It follows vertical nested
 * scrolls and then snaps to fully shown (translationY 0) or fully hidden (translationY equal to
 * its height). The bar takes scrolls only when scrolling is enabled, no blocking animation is
 * running and the optional BottomBarListener allows it. The listener is told about layout and
 * translation changes. animateVisibility runs a blocking animation with a completion callback, and
 * setShown runs a non-blocking one. Snackbars are anchored above the bar.
 */
package com.lanritec.mobileclient.web.layout.behavior

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.animation.AnimationUtils
import com.google.android.material.snackbar.Snackbar
import com.lanritec.mobileclient.sdk.components.BottomBarListener
import kotlin.math.max
import kotlin.math.min

internal class BottomNavigationBehavior(context: Context, attrs: AttributeSet?) :
    CoordinatorLayout.Behavior<LinearLayout>(context, attrs) {

    /**
     * False by default, so the bar ignores scrolls and touches until setScrollEnabled(true).
     */
    private var scrollEnabled = false
    /**
     * True only while an animation from animateVisibility runs. It rejects nested scrolls and
     * touches, and it stops onStopNestedScroll from snapping.
     */
    private var animating = false
    private var callback: BottomBarListener? = null
    /**
     * Kept so that a snap can cancel an animation that is still running.
     */
    private var animator: ViewPropertyAnimator? = null

    private fun animateTranslation(view: View, newTranslation: Float, animating: Boolean, callback: (() -> Unit)? = null) {
        val distance = Math.abs(view.translationY - newTranslation)
        // When the bar is already at the target, the callback runs at once, no animator starts and
        // the animating flag is left as it was.
        if (distance == 0f) {
            callback?.let { it() }
            return
        }
        this.animating = animating
        // The duration is 150 ms plus a share of up to 150 ms in proportion to the distance over
        // the height. For example, with a height of 200, a distance of 100 gives (0.5 + 1) * 150 =
        // 225 ms, and a full height gives 300 ms.
        val duration = ((distance / view.height + 1) * 150).toLong()
        animator = view.animate()
            .translationY(newTranslation)
            .setInterpolator(AnimationUtils.DECELERATE_INTERPOLATOR)
            .setDuration(duration)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Cleared at the end so a later snap has nothing stale to cancel, and
                    // scrolling is allowed again.
                    this@BottomNavigationBehavior.animator = null
                    this@BottomNavigationBehavior.animating = false
                    callback?.let { it() }
                }
            })
    }

    private fun anchorToDependency(layout: Snackbar.SnackbarLayout, view: View) {
        (layout.layoutParams as? CoordinatorLayout.LayoutParams)?.apply {
            // The snackbar's top is anchored to the bar's top, so the snackbar sits above the bar
            // rather than over it.
            anchorId = view.id
            anchorGravity = Gravity.TOP
            gravity = Gravity.TOP
        }
    }

    fun animateVisibility(view: LinearLayout, shown: Boolean, onComplete: (() -> Unit)) {
        // Target 0 shows the bar and target height hides it. Passing true blocks scrolling until
        // the animation ends.
        animateTranslation(view, (if (shown) 0 else view.height).toFloat(), true, onComplete)
    }

    override fun layoutDependsOn(parent: CoordinatorLayout, child: LinearLayout, dependency: View): Boolean {
        if (dependency is Snackbar.SnackbarLayout) {
            anchorToDependency(dependency, child)
        }
        // Anchoring is a side effect done whenever the coordinator asks. The answer itself comes
        // from the base Behavior.
        return super.layoutDependsOn(parent, child, dependency)
    }

    override fun onLayoutChild(parent: CoordinatorLayout, child: LinearLayout, layoutDirection: Int): Boolean {
        callback?.onLayout(child)
        return super.onLayoutChild(parent, child, layoutDirection)
    }

    override fun onNestedPreScroll(parent: CoordinatorLayout, child: LinearLayout, target: View,
                                dx: Int, dy: Int, consumed: IntArray, type: Int) {
        super.onNestedPreScroll(parent, child, target, dx, dy, consumed, type)
        // The translation is clamped to the range 0 to height. For example, with a height of 120,
        // a translation of 100 and dy 40 gives 140, which is clamped to 120. A positive dy hides
        // the bar. consumed is left unchanged, so the content still scrolls the full dy.
        child.translationY = max(0f, min(child.height.toFloat(), child.translationY + dy))
        callback?.onTranslationChanged(child, child.translationY.toInt(), child.height)
    }

    override fun onStartNestedScroll(parent: CoordinatorLayout, child: LinearLayout, directTargetChild: View,
                                target: View, axes: Int, type: Int): Boolean {
        // Only purely vertical scrolls are taken. With no callback, canScroll counts as true.
        return scrollEnabled && !animating && (callback?.canScroll() ?: true) && axes == View.SCROLL_AXIS_VERTICAL
    }

    override fun onStopNestedScroll(parent: CoordinatorLayout, child: LinearLayout, target: View, type: Int) {
        super.onStopNestedScroll(parent, child, target, type)
        if (animating) return

        // A running non-blocking animation is cancelled before the snap starts.
        animator?.let {
            it.cancel()
            child.clearAnimation()
        }
        // The bar snaps shown if it is at most half hidden. With a height of 120, a translation of
        // 60 shows it and 61 hides it. The division is integer, so a height of 121 also uses 60.
        val shown = child.translationY <= child.height / 2
        setShown(child, shown)
    }

    override fun onTouchEvent(parent: CoordinatorLayout, child: LinearLayout, ev: MotionEvent): Boolean {
        return scrollEnabled && !animating && (callback?.canScroll() ?: true) && super.onTouchEvent(parent, child, ev)
    }

    fun setCallback(callback: BottomBarListener?) {
        this.callback = callback
    }

    fun setShown(view: LinearLayout, shown: Boolean) {
        // Same targets as animateVisibility, but scrolling is not blocked and no completion
        // callback runs.
        animateTranslation(view, (if (shown) 0 else view.height).toFloat(), false)
    }

    fun setScrollEnabled(scrollEnabled: Boolean) {
        this.scrollEnabled = scrollEnabled
    }
}
