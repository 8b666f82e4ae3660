/*
 * Moves a view along with an AppBarLayout as it collapses, and hides the view once the bar is
 * fully collapsed. CoordinatorLayout calls onDependentViewChanged every time the bar moves. The
 * collapsed flag limits visibility changes to the moments when the bar enters or leaves the fully
 * collapsed state.
 */
package com.dalvitor.mediaportal.customUI

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import com.dalvitor.mediaportal.R
import kotlin.math.abs
import app.util.getActionBarHeight
import app.util.makeGone
import app.util.makeVisible

class HeaderBehaviour(private val context: Context, private val attributes: AttributeSet) :
    CoordinatorLayout.Behavior<View>(context, attributes) {
    private val bottomMargin: Int =
        context.resources.getDimensionPixelOffset(R.dimen.collapsing_tool_bar_margin_bottom)
    private val largeMargin: Int =
        context.resources.getDimensionPixelOffset(R.dimen.margin_padding_large)
    private var collapsed: Boolean = false

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View) =
        dependency is AppBarLayout

    override fun onDependentViewChanged(
        parent: CoordinatorLayout,
        child: View,
        dependency: View
    ): Boolean {
        val appBar = dependency as AppBarLayout
        val totalScrollRange = appBar.totalScrollRange
        // The bar's y runs from 0 down to -totalScrollRange, so the ratio goes from 0 (expanded)
        // to 1 (collapsed). For example, a range of 200 with y at -100 gives 0.5.
        val offsetRatio = abs(appBar.y) / totalScrollRange
        // The child's bottom edge sits on the bar's bottom edge. As the ratio grows, the bottom
        // margin shrinks to zero and the view rises by up to half of (action bar height minus
        // large margin).
        child.y = appBar.height + appBar.y - child.height -
                (context.getActionBarHeight() - largeMargin) * offsetRatio / 2 -
                bottomMargin * (1f - offsetRatio)

        // makeVisible and makeGone run only on a change of state, not on every movement of the
        // bar.
        if (collapsed && offsetRatio < 1f) {
            child.makeVisible()
            collapsed = false
        } else if (!collapsed && offsetRatio == 1f) {
            child.makeGone()
            collapsed = true
        }

        return true
    }
}
