/*
 * AppBarLayout behavior that passes nested-scroll events to the standard AppBarLayout.Behavior
 * only while scrollEnabled is true. When the flag is false, the bar does not start, pre-consume or
 * follow a nested scroll, so it stays at its current offset. All three overrides read that one
 * flag and otherwise leave the work to the superclass.
 */
package com.dalvitor.mediaportal.customUI

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout

@Suppress("unused")
class AppBarLayoutBehavior(context: Context, attributeSet: AttributeSet) :
    AppBarLayout.Behavior(context, attributeSet) {
    /** Whether scrolling is enabled.  */
    private var scrollEnabled = true

    /**
     * Scrolls only while scrolling is enabled.
     */
    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        appBarLayout: AppBarLayout,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        // Skipping super leaves consumed unchanged, so the scrolling child receives the whole dy
        // itself.
        if (scrollEnabled) {
            super.onNestedPreScroll(coordinatorLayout, appBarLayout, target, dx, dy, consumed, type)
        }
    }

    override fun onStartNestedScroll(
        parent: CoordinatorLayout,
        child: AppBarLayout,
        directTargetChild: View,
        target: View,
        nestedScrollAxes: Int,
        type: Int
    ): Boolean {
        // Returning false refuses the gesture, so CoordinatorLayout sends this behavior no
        // pre-scroll or scroll callbacks until the next nested scroll starts.
        return scrollEnabled
                && super.onStartNestedScroll(
            parent, child, directTargetChild, target,
            nestedScrollAxes, type
        )
    }

    /**
     * Scrolls only while scrolling is enabled.
     */
    override fun onNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        appbar: AppBarLayout,
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int
    ) {
        if (scrollEnabled) {
            super.onNestedScroll(
                coordinatorLayout,
                appbar,
                target,
                dxConsumed,
                dyConsumed,
                dxUnconsumed,
                dyUnconsumed,
                type
            )
        }
    }
}
