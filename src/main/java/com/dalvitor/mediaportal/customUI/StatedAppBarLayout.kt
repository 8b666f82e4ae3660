/*
 * An app bar that reports its scroll state to a single listener. When attached it registers itself
 * as its own offset listener, and it fails if it is not a direct CoordinatorLayout child. Each new
 * offset is classed as collapsed or expanding; the matching callback fires only on a change of
 * class, while onStateChanged fires on every new offset.
 */
package com.dalvitor.mediaportal.customUI

import android.content.Context
import android.util.AttributeSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

class StatedAppBarLayout(context: Context, attrs: AttributeSet) : AppBarLayout(context, attrs), AppBarLayout.OnOffsetChangedListener {
    enum class ScrollState {
        COLLAPSED, EXPANDING
    }

    enum class SearchValidation {
        VALID, INVALID_MINIMUM_CHARACTER, INVALID_CHARACTER, API_RESPONSE_ERROR, EMPTY_SEARCH
    }

    enum class SelectionAction {
        INITIAL, SELECT_ALL, DESELECT_ALL, CLEAR
    }

    interface StateChangeListener {
        fun onCollapsed()
        fun onExpanding()
        fun onStateChanged()
    }

    private var stateChangeListener: StateChangeListener? = null
    /**
     * The -1 start lets the first offset through, unless that offset is itself -1.
     */
    private var lastOffset = -1
    /**
     * Null until the first offset arrives, so the first report always fires onCollapsed or
     * onExpanding.
     */
    private var scrollState: ScrollState? = null

    fun setOnStateChangeListener(onStateChangeListener: StateChangeListener) {
        this.stateChangeListener = onStateChangeListener
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (layoutParams is CoordinatorLayout.LayoutParams && parent is CoordinatorLayout) {
            addOnOffsetChangedListener(this)
        } else {
            // Thrown from attach, so a wrong parent fails as soon as the view enters a window.
            throw IllegalStateException("StatedAppBarLayout must be a direct child of CoordinatorLayout.")
        }
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        if (lastOffset != verticalOffset) {
            lastOffset = verticalOffset
            // Offsets run from 0 (expanded) down to -totalScrollRange; with a range of 200, -200
            // is COLLAPSED while -150 or 0 is EXPANDING.
            if (abs(verticalOffset) >= appBarLayout.totalScrollRange) {
                if (scrollState != ScrollState.COLLAPSED) {
                    scrollState = ScrollState.COLLAPSED
                    stateChangeListener?.onCollapsed()
                }
            } else if (scrollState != ScrollState.EXPANDING) {
                scrollState = ScrollState.EXPANDING
                stateChangeListener?.onExpanding()
            }
            // Runs for every distinct offset, even when the state class did not change.
            stateChangeListener?.onStateChanged()
        }
    }
}
