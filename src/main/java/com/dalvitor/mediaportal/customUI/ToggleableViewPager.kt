/*
 * A ViewPager whose swiping can be turned off through swipeEnable. When it is false, the pager
 * neither intercepts nor handles touch events and never calls the superclass, while setCurrentItem
 * is not overridden and still changes pages.
 */
package com.dalvitor.mediaportal.customUI

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class ToggleableViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {
    var swipeEnable: Boolean = true

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return this.swipeEnable && super.onInterceptTouchEvent(event)

    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return this.swipeEnable && super.onTouchEvent(event)
    }
}
