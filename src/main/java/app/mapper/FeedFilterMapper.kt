/*
 * Builds the saved feed filter selection from a user preference payload. It starts from a fresh
 * FilterItemSelected and fills one section at a time: topics, media types, date, sentiments,
 * locations, contacts and outlets. A section is only touched when its part of the payload is
 * present, so a null section keeps the default FilterItemSelected starts with. Topics are resolved
 * against the repository's topic order and sentiments against the fixed sentiment list, so ids
 * with no match are dropped.
 */
package app.mapper

import android.content.res.Resources
import app.domain.repository.TopicRepository
import com.dalvitor.mediaportal.data.network.models.request.UserPreference
import com.dalvitor.mediaportal.domain.models.Sentiment
import com.dalvitor.mediaportal.presentation.main.filter.FilterItem
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import mapper.Mapper
import app.util.parseDate
import javax.inject.Inject

class FeedFilterMapper @Inject constructor(
    private val topicsRepository: TopicRepository,
    private val resources: Resources
) : Mapper<UserPreference.FeedFilter, FilterItemSelected>() {

    override fun map(from: UserPreference.FeedFilter): FilterItemSelected {
        val userFilter = FilterItemSelected()
        //Map topic filter
        from.topicFilterIds?.let {
            // Keeps the repository's order rather than the id list's: ids [7, 2] with repository
            // order [2, 5, 7] give topics 2 then 7, and ids unknown to the repository are dropped.
            userFilter.feedScreenTopicsFilter.selectedTopics =
                topicsRepository.getTopicOrder().filter { everyTopic ->
                    it.contains(everyTopic.id)
                }.toMutableList()
        }
        //Map media type
        from.mediaTypes?.let {
            userFilter.feedScreenMediaTypeFilter.allTopicsMediaTypeFilter?.forEach { everyFilter ->
                val mediaType = everyFilter.mediaType
                // A filter ends up selected only if some payload entry has the same value and is
                // marked selected; payload values with no matching filter are ignored.
                everyFilter.isSelected = it.any { feedMediaType ->
                    feedMediaType.value == mediaType?.value && feedMediaType.selected
                }
            }
        }

        //Map date filter
        from.dateValue?.let {
            val selectedFilterItem = FilterItem.fromResourceName(resources, it.name)
            userFilter.feedScreenDateFilter.filter = selectedFilterItem
            // The custom range is set only when both dates parse; otherwise only the date item
            // itself is kept.
            if (selectedFilterItem == FilterItem.FILTER_ITEM_CUSTOM_DATE_RANGE) {
                val fromDate = from.fromDate.parseDate()
                val toDate = from.toDate.parseDate()
                if (fromDate != null && toDate != null) {
                    userFilter.feedScreenDateFilter.setDateRange(toDate, fromDate)
                }
            }
        }

        //Map sentiment filter
        val allSentiments = Sentiment.getSentiments()
        // Unselected entries and values with no matching apiValue are dropped, and a missing list
        // yields an empty selection.
        val selectedSentiment = from.moreFilter?.sentiments?.mapNotNull { feedSentimentFilter ->
            if (feedSentimentFilter.selected) {
                allSentiments.firstOrNull { sentiment ->
                    sentiment.apiValue == feedSentimentFilter.value
                }
            } else {
                null
            }
        } ?: ArrayList<Sentiment>()
        userFilter.selectedSentiments = selectedSentiment.toMutableList()

        //Map location filter
        from.moreFilter?.locations?.values?.run {
            forEach { feedLocationFilterList ->
                feedLocationFilterList.forEach { feedLocationFilter ->
                    if (feedLocationFilter.selected) {
                        userFilter.selectedLocations.add(feedLocationFilter)
                    }
                }
            }
        }

        //Contact filter
        from.moreFilter?.contacts?.let {
            userFilter.selectedContacts = it.toMutableList()
        }
        //Outlet filter
        from.moreFilter?.mediaOutlets?.let {
            userFilter.selectedMediaOutlets =it.toMutableList()
        }

        return userFilter
    }
}
