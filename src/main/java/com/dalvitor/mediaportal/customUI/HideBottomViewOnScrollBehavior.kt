/*
 * Slides a bottom-anchored view out of sight while content scrolls down and brings it back while
 * content scrolls up. onLayoutChild records the child's height. onNestedScroll chooses hide or
 * show from the sign of dyConsumed and the current state. Both go through animateTranslation,
 * which stores the running animator so the next hide or show can cancel it first. currentState
 * stops repeated scroll events in one direction from restarting the same animation.
 */
package com.dalvitor.mediaportal.customUI

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewPropertyAnimator
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.google.android.material.animation.AnimationUtils

class HideBottomViewOnScrollBehavior<V : View> internal constructor(
    context: Context,
    attrs: AttributeSet
) : CoordinatorLayout.Behavior<V>(context, attrs) {

    private var height = 0
    private var currentAnimator: ViewPropertyAnimator? = null
    private var currentState = STATE_SCROLLED_UP

    override fun onLayoutChild(
        parent: CoordinatorLayout,
        child: V,
        layoutDirection: Int
    ): Boolean {
        // The height is the distance that hide translates by, and it is refreshed on every layout
        // pass.
        height = child.measuredHeight
        return super.onLayoutChild(parent, child, layoutDirection)
    }

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        directTargetChild: View,
        target: View,
        axes: Int
    ): Boolean {
        // Only vertical nested scrolls are accepted, so horizontal scrolling never reaches
        // onNestedScroll.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL
    }

    override fun onNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int
    ) {
        // A positive dyConsumed means the content moved toward its end. The state check skips a
        // hide that has already been started.
        if (currentState != STATE_SCROLLED_DOWN && dyConsumed > 0) {
            hide(child)
        } else if (currentState != STATE_SCROLLED_UP && dyConsumed < 0) {
            show(child)
        }
    }

    private fun hide(view: V) {
        // Cancelling first lets a hide start from wherever an unfinished show left the view.
        currentAnimator?.cancel()
        view.clearAnimation()
        currentState = STATE_SCROLLED_DOWN
        // Translating by the full measured height moves the view below its laid-out position. Hide
        // uses the 175 ms duration and show uses the 225 ms one.
        animateTranslation(
            view,
            height,
            ENTER_ANIM_DURATION,
            AnimationUtils.FAST_OUT_LINEAR_IN_INTERPOLATOR
        )
    }

    /**
     * This method is public so callers can bring the view back without a scroll. A translation of
     * 0 returns the view to its laid-out position.
     */
    fun show(child: V) {
        currentAnimator?.cancel()
        child.clearAnimation()
        currentState = STATE_SCROLLED_UP
        animateTranslation(
            child,
            0,
            EXIT_ANIM_DURATION,
            AnimationUtils.LINEAR_OUT_SLOW_IN_INTERPOLATOR
        )
    }

    private fun animateTranslation(
        view: V,
        translationY: Int,
        duration: Long,
        interpolator: TimeInterpolator
    ) {
        // When the animation ends, the listener clears currentAnimator, so only a running
        // animation is left to cancel.
        currentAnimator =
            view.animate().translationY(translationY.toFloat()).setInterpolator(interpolator)
                .setDuration(duration).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        currentAnimator = null
                    }
                })
    }

    companion object {
        const val STATE_SCROLLED_DOWN = 1
        const val STATE_SCROLLED_UP = 2
        private const val ENTER_ANIM_DURATION = 175L
        private const val EXIT_ANIM_DURATION = 225L
    }
}
