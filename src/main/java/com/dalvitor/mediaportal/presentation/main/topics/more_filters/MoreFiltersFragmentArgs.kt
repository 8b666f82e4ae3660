package com.dalvitor.mediaportal.presentation.main.topics.more_filters

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * MoreFiltersFragment's argument: the screen the filters are applied to ("TOPIC_FEED_SCREEN", "FEED_SCREEN",
 * "FIND_SCREEN"), as NewsFeedNavDirections.moreFilters puts it.
 */
data class MoreFiltersFragmentArgs(val screen: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MoreFiltersFragmentArgs =
            MoreFiltersFragmentArgs(requireNotNull(bundle.getString("screen")) { "Required argument \"screen\" is missing" })
    }
}
