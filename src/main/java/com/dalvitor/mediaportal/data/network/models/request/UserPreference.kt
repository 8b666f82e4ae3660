/*
 * Models the user preferences sent in a request: last-visit times keyed by string, the navbar
 * topic order, and a nested feed filter. FeedFilter combines topic ids, media types, a date choice
 * or range, and extra selections held in MoreFilter. The companion supplies the fixed sentiment
 * options.
 */
package com.dalvitor.mediaportal.data.network.models.request

import com.dalvitor.mediaportal.data.network.models.Contact
import com.dalvitor.mediaportal.data.network.models.Location
import com.dalvitor.mediaportal.domain.models.MediaOutlet
import com.dalvitor.mediaportal.domain.models.TopicOrderData

/**
 * Only feedFilter has no default, so every caller must pass it, even as null.
 */
data class UserPreference(
    val topicsLastVisitedDate: Map<String, Long>? = null,
    val navbarSortOrder: List<TopicOrderData>? = null,
    var feedFilter: FeedFilter?
) {
    data class FeedFilter(
        var topicFilterIds: List<Int>?,
        var mediaTypes: List<FeedFilterMediaType>?,
        var dateValue: DateValue? = null,
        val dateType: String? = "published",
        var fromDate: String? = null,
        var toDate: String? = null,
        var moreFilter: MoreFilter? = null,
    )

    /**
     * Each list defaults to empty rather than null, and the LinkedHashMap default keeps location
     * groups in insertion order.
     */
    data class MoreFilter(
        var mediaOutlets: List<MediaOutlet> = ArrayList(),
        var contacts: List<Contact> = ArrayList(),
        var locations: Map<String, List<Location>> = LinkedHashMap(),
        var sentiments: List<FeedFilterSentiment> = ArrayList(),
    )

    data class FeedFilterMediaType(
        var value: Int,
        var name: String,
        var selected: Boolean
    )

    data class FeedFilterSentiment(
        var label: String,
        var name: String,
        var value: String,
        var selected: Boolean = false
    )

    data class DateValue(
        var label: String,
        var name: String,
        var value: String,
        var selected: Boolean = false,
        var default: Boolean = false,
        var isDivider: Boolean = false,
        var fromDate: String? = null,
        var toDate: String? = null,
        var dateType : String? = null
    )

    companion object {
        /**
         * Each call builds a new list of four unselected options whose label and name match.
         */
        fun generateSentiments(): List<FeedFilterSentiment> {
            return listOf(
                FeedFilterSentiment("Positive", "Positive", "positive"),
                FeedFilterSentiment("Negative", "Negative", "negative"),
                FeedFilterSentiment("Neutral", "Neutral", "neutral"),
                FeedFilterSentiment("Not scored", "Not scored", "not_scored")
            )
        }
    }
}
