package com.dalvitor.mediaportal.customUI

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout

/**
 * Page dots of a ViewPager: one tab per page, the current one selected (setupWithViewPager).
 */
class ViewPagerIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TabLayout(context, attrs)
