/*
 * A ViewPager in which both setCurrentItem overloads jump straight to the page, ignoring any
 * smoothScroll flag the caller passes.
 */
package com.dalvitor.mediaportal.customUI

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

class NoAnimationViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        super.setCurrentItem(item, false)
    }

    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, false)
    }
}
