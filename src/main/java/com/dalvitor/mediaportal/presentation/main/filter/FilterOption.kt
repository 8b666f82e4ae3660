/*
 * Defines the filter categories of the main screens as enum constants that also carry mutable
 * selection state: each constant holds its own media-type lists, chosen date or coverage item,
 * custom date ranges and selected topics. Because enum constants are process-wide singletons, this
 * state lives for the whole process and every caller sees the same values. Screens build candidate
 * lists with getFilterItems or generateMediaType and record choices with setSelectedMediaItems,
 * setDateRange or the filter field. They read the choices back as id strings, counts or single
 * items. isDefault and reset agree on the untouched state, and toMap and fromMap save a constant's
 * state and write it back onto a constant.
 */
package com.dalvitor.mediaportal.presentation.main.filter

import android.content.Context
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.FeedTile
import com.dalvitor.mediaportal.domain.models.TopicOrderData
import com.dalvitor.mediaportal.presentation.main.filter.FilterItem.*
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.security.InvalidKeyException
import java.util.Date

/**
 * Media-type and date constants come in plain, FEED_ and FEED_SCREEN_ variants, which the methods
 * below route to separate lists or date-range fields; constants with no branch of their own fall
 * to each method's else case.
 */
enum class FilterOption {
    FILTER_ALL,
    FILTER_MEDIA_TYPE,
    FILTER_TIME_DATE,
    FILTER_COVERAGE,
    FILTER_TOPICS,
    CLEAR_ALL,
    FEEDS_FILTER_ALL,
    FEED_FILTER_MEDIA_TYPE,
    FEED_FILTER_TIME_DATE,
    FEED_SCREEN_FILTER_MEDIA_TYPE,
    FEED_SCREEN_FILTER_TIME_DATE,
    FEED_SCREEN_FILTER_TOPICS;

    fun getFilterTitle(context: Context): String {
        return when (this) {
            FILTER_MEDIA_TYPE, FEED_FILTER_MEDIA_TYPE, FEED_SCREEN_FILTER_MEDIA_TYPE -> {
                context.getString(R.string.media_type)
            }

            FILTER_TIME_DATE, FEED_SCREEN_FILTER_TIME_DATE, FEED_FILTER_TIME_DATE -> {
                context.getString(R.string.date_range)
            }

            FILTER_COVERAGE -> {
                context.getString(R.string.coverage)
            }

            else -> {
                // FILTER_ALL, CLEAR_ALL, FEEDS_FILTER_ALL and both topic constants also get the
                // date-range title here.
                context.getString(R.string.date_range)
            }
        }
    }

    /**
     * Counts every entry of the list, selected or not, so a freshly generated list gives 13; a
     * null list gives 0.
     */
    fun getFeedMediaItemCount(isAllTopics: Boolean = false, ): Int {
        val mediaTypes = if (isAllTopics) allTopicsMediaTypeFilter else feedMediaTypeFilter
        return mediaTypes?.let { it.size } ?: 0
    }

    /**
     * isAllTopics takes precedence over isFeedScreen, so passing both true reads only
     * allTopicsMediaTypeFilter.
     */
    fun getMediaItemSelectedCount(isFeedScreen: Boolean = false, isAllTopics: Boolean = false ): Int {
        var num = 0
        if (isAllTopics) {
            allTopicsMediaTypeFilter?.let { it ->
                it.forEach {
                    if (it.isSelected)
                        num++
                }
            }

        } else {
            if (isFeedScreen) {
                feedMediaTypeFilter?.let { it ->
                    it.forEach {
                        if (it.isSelected)
                            num++
                    }
                    // A feed list holding exactly one item with nothing selected still reports 1,
                    // treating the sole item as chosen; getSelectedMediaTypeFilterItem applies the
                    // same rule.
                    if (num == 0 && it.size == 1)
                        num = it.size
                }


            } else {
                mediaTypeFilter?.let { it ->
                    it.forEach {
                        if (it.isSelected)
                            num++
                    }
                }
            }
        }
        return num
    }


    /**
     * The chosen single item for date and coverage constants; isDefault treats null like the
     * default item.
     */
    var filter: FilterItem? = null
    var feedTile: FeedTile? = null
    /**
     * Can be assigned only inside this enum; toMap writes it out, but fromMap does not read it
     * back.
     */
    var filterAll = false
        private set
    fun isDefault(): Boolean {

        return when (this) {
            FILTER_MEDIA_TYPE -> {
                // it[0] requires a non-empty list. Generated lists keep the "all" entry at index
                // 0, so the state counts as default when that entry is selected or when nothing is
                // selected at all.
                mediaTypeFilter?.let { it ->
                    if (it[0].isSelected) {
                        true
                    } else {
                        !it.any { it1 -> it1.isSelected }
                    }
                } ?: run {
                    true
                }
            }

            FEED_FILTER_MEDIA_TYPE -> {
                feedMediaTypeFilter?.let { it ->
                    if (it[0] == FilterItem.FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT) {
                        if (it[0].isSelected) {
                            true
                        } else {
                            !it.any { it1 -> it1.isSelected }
                        }
                    } else {
                        false
                    }
                } ?: run {
                    true
                }
            }

            FEED_SCREEN_FILTER_MEDIA_TYPE -> {
                allTopicsMediaTypeFilter?.let { it ->
                    if (it[0].isSelected) {
                        // These returns exit isDefault directly rather than yielding a value from
                        // the when.
                        return true
                    } else {
                        !it.any { it1 -> it1.isSelected }
                    }
                } ?: run {
                    return true
                }
            }

            FILTER_TIME_DATE, FEED_SCREEN_FILTER_TIME_DATE, FEED_FILTER_TIME_DATE -> {
                return filter?.let {
                    it == FILTER_ITEM_TODAY
                } ?: run {
                    true
                }
            }

            FILTER_COVERAGE -> {
                return filter?.let {
                    it == FILTER_ITEM_MY_COVERAGE
                } ?: run {
                    true
                }
            }

            else -> {
                // Topic, clear and "all" constants are never reported as default.
                false
            }
        }
    }

    /**
     * Restores the state that isDefault recognises as default for each constant, mutating the
     * shared lists in place rather than replacing them.
     */
    fun reset() {

        when (this) {
            FILTER_MEDIA_TYPE -> {
                mediaTypeFilter?.let { it ->
                    it.forEachIndexed { _, filterItem ->
                        filterItem.isSelected = filterItem == FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT
                    }
                }
            }

            FEED_FILTER_MEDIA_TYPE -> {
                feedMediaTypeFilter?.let { it ->
                    if (it.size == generateMediaType(isFeedScreen = true).size) {
                        it.forEachIndexed { _, filterItem ->
                            filterItem.isSelected =
                                filterItem == FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT
                        }
                    } else {
                        it.forEachIndexed { _, filterItem -> filterItem.isSelected = false }
                    }
                }
            }

            FEED_SCREEN_FILTER_MEDIA_TYPE -> {
                allTopicsMediaTypeFilter?.let { it ->
                    it.forEachIndexed { _, filterItem ->
                        filterItem.isSelected =
                            filterItem == FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT_ALL_TOPICS
                    }
                }
            }

            FILTER_TIME_DATE, FEED_SCREEN_FILTER_TIME_DATE, FEED_FILTER_TIME_DATE -> {
                filter = FILTER_ITEM_TODAY
            }

            FILTER_COVERAGE -> {
                filter = FILTER_ITEM_MY_COVERAGE
            }

            FILTER_TOPICS -> {
                // Clears the list in place, so any holder of the same list reference sees it
                // emptied.
                selectedTopics.clear()
            }

            FEED_SCREEN_FILTER_TOPICS -> {
                selectedTopics.clear()
            }

            else -> {}
        }
    }

    // Falls back to every media type when none is selected
    fun getSelectedMediaItemIds(isFeedScreen: Boolean = false, isAllTopics: Boolean = false): String {
        // Each selected value is appended with a trailing comma. For example, selected items with
        // values a and b build "a,b,", which the final dropLast turns into "a,b".
        var mediaIds = ""
        if (isAllTopics) {
            allTopicsMediaTypeFilter?.let { it ->
                it.forEach {
                    // The "all" entry is skipped even when selected, so selecting only it yields
                    // an empty string here and triggers the fallback below.
                    if (it != FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT_ALL_TOPICS) {
                        if (it.isSelected)
                            mediaIds += "${it.mediaType?.value},"
                    }
                }

            }

            // With nothing chosen, every non-"all" entry is listed, giving the same result as
            // selecting all of them.
            if (mediaIds.isEmpty()) {
                allTopicsMediaTypeFilter?.let { it ->
                    it.forEach {
                        if (it != FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT_ALL_TOPICS) {
                            mediaIds += "${it.mediaType?.value},"
                        }
                    }
                }

            }
        } else {
            if (isFeedScreen) {
                feedMediaTypeFilter?.let { it ->
                    it.forEach {
                        if (it != FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT) {
                            if (it.isSelected)
                                mediaIds += "${it.mediaType?.value},"
                        }
                    }
                }
                if (mediaIds.isEmpty()) {
                    feedMediaTypeFilter?.let { it ->
                        it.forEach {
                            if (it != FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT) {
                                mediaIds += "${it.mediaType?.value},"
                            }
                        }
                    }
                }
            } else {
                mediaTypeFilter?.let { it ->
                    it.forEach {
                        if (it != FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT) {
                            if (it.isSelected)
                                mediaIds += "${it.mediaType?.value},"
                        }
                    }
                }
                if (mediaIds.isEmpty()) {
                    mediaTypeFilter?.let { it ->
                        it.forEach {
                            if (it != FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT) {
                                mediaIds += "${it.mediaType?.value},"
                            }
                        }
                    }
                }
            }

        }

        // Removes the trailing comma. If the list is null, the string stays empty and dropLast
        // returns an empty string.
        return mediaIds.dropLast(1)

    }

    fun getSelectedMediaTypeFilterItem(
        isFeedScreen: Boolean = false,
        isAllTopics: Boolean = false
    ): FilterItem? {
        // Later selected items overwrite earlier ones, so with several selected the last in list
        // order is returned; null means nothing is selected.
        var mediaType: FilterItem? = null
        if (isAllTopics) {
            allTopicsMediaTypeFilter?.let { it ->
                it.forEach {
                    if (it.isSelected)
                        mediaType = it
                }
            }

        } else {
            if (isFeedScreen) {

                feedMediaTypeFilter?.let { it ->
                    it.forEach {
                        if (it.isSelected)
                            mediaType = it
                    }
                }
                // Mirrors the single-item rule in getMediaItemSelectedCount.
                feedMediaTypeFilter?.let { it ->
                    if (mediaType == null && it.size == 1) {
                        mediaType = it[0]
                    }
                }

            } else {
                mediaTypeFilter?.let { it ->
                    it.forEach {
                        if (it.isSelected)
                            mediaType = it
                    }
                }
            }
        }


        return mediaType
    }

    /**
     * Uses equality with selectedItems. Each list entry ends up selected exactly when it appears
     * there, entries not passed are deselected, and passed items missing from the list are
     * ignored. An empty selectedItems clears every selection.
     */
    fun setSelectedMediaItems(
        selectedItems: List<FilterItem>,
        isFeedScreen: Boolean = false,
        isAllTopics: Boolean = false
    ) {
        if (isAllTopics) {
            allTopicsMediaTypeFilter?.let { it ->
                it.forEach {
                    it.isSelected = selectedItems.contains(it)
                }
            }

        } else {
            if (isFeedScreen) feedMediaTypeFilter?.let { it ->
                it.forEach {
                    it.isSelected = selectedItems.contains(it)
                }
            }
            else mediaTypeFilter?.let { it ->
                it.forEach {
                    it.isSelected = selectedItems.contains(it)
                }
            }
        }
    }

    /**
     * FILTER_TIME_DATE and FEED_SCREEN_FILTER_TIME_DATE write customDateRange, while
     * FEED_FILTER_TIME_DATE writes the separate feedCustomDateRange. Any other constant throws
     * InvalidKeyException.
     */
    fun setDateRange(endDate: Date, startDate: Date) {
        when (this) {
            FILTER_TIME_DATE, FEED_SCREEN_FILTER_TIME_DATE -> {
                customDateRange = CustomDateRange(endDate, startDate)
            }

            FEED_FILTER_TIME_DATE -> {
                feedCustomDateRange = CustomDateRange(endDate, startDate)
            }

            else -> throw InvalidKeyException("Invalid FilterOption $this, should be FILTER_TIME_DATE or FEED_FILTER_TIME_DATE")
        }
    }

    /**
     * Uses the same mapping as setDateRange. It returns the empty CustomDateRange() built at
     * construction if no range was set.
     */
    fun getDateRange(): CustomDateRange {
        return when (this) {
            FILTER_TIME_DATE, FEED_SCREEN_FILTER_TIME_DATE -> {
                customDateRange
            }

            FEED_FILTER_TIME_DATE -> {
                feedCustomDateRange
            }

            else -> throw InvalidKeyException("Invalid FilterOption $this, should be FILTER_TIME_DATE or FEED_FILTER_TIME_DATE")
        }
    }

    /**
     * The media constants return FILTER_ITEM_ALL_MEDIA_TYPE, not the
     * FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT entry that reset selects. Every other constant except
     * coverage gets FILTER_ITEM_TODAY.
     */
    fun getDefaultFilterItem(): FilterItem {
        return when (this) {
            FILTER_MEDIA_TYPE -> {
                FilterItem.FILTER_ITEM_ALL_MEDIA_TYPE
            }

            FEED_FILTER_MEDIA_TYPE -> {
                FilterItem.FILTER_ITEM_ALL_MEDIA_TYPE
            }

            FEED_SCREEN_FILTER_MEDIA_TYPE -> {
                FilterItem.FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT_ALL_TOPICS
            }

            FILTER_TIME_DATE, FEED_SCREEN_FILTER_TIME_DATE, FEED_FILTER_TIME_DATE -> {
                FilterItem.FILTER_ITEM_TODAY
            }

            FILTER_COVERAGE -> {
                FilterItem.FILTER_ITEM_MY_COVERAGE
            }

            else -> {
                FilterItem.FILTER_ITEM_TODAY
            }
        }
    }

    /**
     * Builds a new list on every call. isAllTopics wins over isFeedScreen, and each of the three
     * catalogs has 13 entries with its "all" entry at index 0, which isDefault and reset rely on.
     */
    fun generateMediaType(isFeedScreen: Boolean = false, isAllTopics: Boolean = false): ArrayList<FilterItem> {
        val mediaFilter = ArrayList<FilterItem>()
        if (isAllTopics) {
            mediaFilter.add(FilterItem.FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT_ALL_TOPICS)
            mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_NEWS_PAPER_ALL_TOPICS)
            mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_MAGAZINES_ALL_TOPICS)
            mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_ONLINE_NEWS_ALL_TOPICS)
            mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_TV_ALL_TOPICS)
            mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_AM_RADIO_ALL_TOPICS)
            mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_FM_RADIO_ALL_TOPICS)
            mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_CONFERENCE_ALL_TOPICS)
            mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_SOCIAL_NETWORK_ALL_TOPICS)
            mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_FORUM_ALL_TOPICS)
            mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_BLOG_ALL_TOPICS)
            mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_Q_AND_A_ALL_TOPICS)
            mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_IMAGE_VIDEO_ALL_TOPICS)
        } else {
            // The plain and feed catalogs share the same leading "all" entry but differ in their
            // F_ media-type items.
            if (isFeedScreen.not()) {
                mediaFilter.add(FilterItem.FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT)
                mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_NEWS_PAPER)
                mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_MAGAZINES)
                mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_ONLINE_NEWS)
                mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_TV)
                mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_AM_RADIO)
                mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_FM_RADIO)
                mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_CONFERENCE)
                mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_SOCIAL_NETWORK)
                mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_FORUM)
                mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_BLOG)
                mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_Q_AND_A)
                mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_IMAGE_VIDEO)
            } else {
                mediaFilter.add(FilterItem.FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT)
                mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_F_NEWS_PAPER)
                mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_F_MAGAZINES)
                mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_F_ONLINE_NEWS)
                mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_F_TV)
                mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_F_AM_RADIO)
                mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_F_FM_RADIO)
                mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_F_CONFERENCE)
                mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_F_SOCIAL_NETWORK)
                mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_F_FORUM)
                mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_F_BLOG)
                mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_F_Q_AND_A)
                mediaFilter.add(FilterItem.FILTER_MEDIA_TYPE_F_IMAGE_VIDEO)
            }
        }
        // Copies into another new ArrayList, so callers never share the list built above.
        return mediaFilter.toCollection(ArrayList())
    }

    /**
     * The flags do not change the result: every date constant receives the same eight entries in
     * the same order.
     */
    private fun generateDateTime(isFeedScreen: Boolean = false, isAllTopics: Boolean = false): List<FilterItem> {
        val dateTimeFilter = ArrayList<FilterItem>()
        dateTimeFilter.add(FILTER_ITEM_LAST_ACTIVE)
        dateTimeFilter.add(FILTER_ITEM_TODAY)
        dateTimeFilter.add(FILTER_ITEM_LAST_3_DAYS)
        dateTimeFilter.add(FILTER_ITEM_LAST_7_DAYS)
        dateTimeFilter.add(FILTER_ITEM_LAST_14_DAYS)
        dateTimeFilter.add(FILTER_ITEM_LAST_30_DAYS)
        dateTimeFilter.add(FILTER_ITEM_LAST_12_MONTHS)
        dateTimeFilter.add(FILTER_ITEM_CUSTOM_DATE_RANGE)

        return dateTimeFilter
    }

    /**
     * MY_COVERAGE comes first; it is also the item reset and getDefaultFilterItem use for
     * coverage.
     */
    private fun generateCoverage(): List<FilterItem> {
        val coverage = ArrayList<FilterItem>()
        coverage.add(FILTER_ITEM_MY_COVERAGE)
        coverage.add(FILTER_ITEM_ALL_OF_DALVITOR)
        return coverage
    }

    /**
     * Each call returns a fresh list, separate from the mediaTypeFilter fields. FILTER_ALL,
     * CLEAR_ALL, FEEDS_FILTER_ALL and both topic constants fall through to the date list.
     */
    fun getFilterItems(): List<FilterItem> {
        return when (this) {
            FILTER_MEDIA_TYPE -> generateMediaType()
            FEED_FILTER_MEDIA_TYPE -> generateMediaType(isFeedScreen = true)
            FEED_SCREEN_FILTER_MEDIA_TYPE -> generateMediaType(isAllTopics = true)
            FILTER_TIME_DATE -> generateDateTime()
            FEED_SCREEN_FILTER_TIME_DATE -> generateDateTime(isAllTopics = true)
            FEED_FILTER_TIME_DATE -> generateDateTime(isFeedScreen = true)
            FILTER_COVERAGE -> generateCoverage()
            else -> generateDateTime()
        }
    }

    var selectedTopics: MutableList<TopicOrderData> = ArrayList()
    /**
     * Unlike getSelectedMediaItemIds, this keeps the trailing comma. For example, ids 4 and 9 give
     * "4,9,", and no topics give an empty string.
     */
    fun getSelectedTopicIdsString(): String {
        var topicIdsString = ""
        selectedTopics.forEach {
            topicIdsString += "${it.id},"
        }
        return topicIdsString
    }

    /**
     * Every constant builds all three lists when it is constructed, though each media method reads
     * only the list picked by its flags or constant.
     */
    var mediaTypeFilter: ArrayList<FilterItem>? = generateMediaType()
    var feedMediaTypeFilter: ArrayList<FilterItem>? = generateMediaType(isFeedScreen = true)
    var allTopicsMediaTypeFilter: ArrayList<FilterItem>? =
        generateMediaType(isAllTopics = true).toCollection(ArrayList())
    /**
     * Private, and reachable only through setDateRange, getDateRange and the companion's fromMap.
     */
    private var customDateRange: CustomDateRange = CustomDateRange()
    private var feedCustomDateRange: CustomDateRange = CustomDateRange()
    /**
     * Serialized under the key isTapped rather than tapped.
     */
    var tapped = false

    /**
     * FilterItem values become nested maps, topics and date ranges become Gson JSON strings, and
     * feedTile is stored only as its toString text.
     */
    fun toMap(): Map<String, Any?> {
        return mapOf(
            "filter" to filter?.toMap(),
            "mediaTypeFilter" to mediaTypeFilter?.map { it.toMap() },
            "feedMediaTypeFilter" to feedMediaTypeFilter?.map { it.toMap() },
            "allTopicsMediaTypeFilter" to allTopicsMediaTypeFilter?.map { it.toMap() },
            "selectedTopics" to Gson().toJson(selectedTopics),
            "customDateRange" to Gson().toJson(customDateRange),
            "feedCustomDateRange" to Gson().toJson(feedCustomDateRange),
            "feedFilter" to feedTile?.toString(),
            "filterAll" to filterAll,
            "isTapped" to tapped
        )
    }

    companion object FilterOptionFactory {
        /**
         * Writes the restored values onto the passed constant and returns that same constant. Only
         * filter, the three media lists, selectedTopics, customDateRange and isTapped are read;
         * feedCustomDateRange, feedTile and filterAll keep their current values.
         */
        fun fromMap(map: Map<String, Any?>, filterOption: FilterOption): FilterOption {
            // filter is updated only when the key holds a non-null value; otherwise the constant
            // keeps its current filter.
            map["filter"]?.let {
                filterOption.filter = FilterItem.fromMap(it as Map<String, Any>)
            }
            // The three media lists are required: a missing or non-list value makes the cast
            // throw. Each element is rebuilt through FilterItem.fromMap into a new ArrayList.
            filterOption.mediaTypeFilter =
                (map["mediaTypeFilter"] as List<*>).map { FilterItem.fromMap(it as Map<String, Any?>) }
                    .toCollection(ArrayList())
            filterOption.feedMediaTypeFilter =
                (map["feedMediaTypeFilter"] as List<*>).map {
                    FilterItem.fromMap(
                        it as Map<String, Any?>
                    )
                }.toCollection(ArrayList())
            filterOption.allTopicsMediaTypeFilter =
                (map["allTopicsMediaTypeFilter"] as List<*>).map {
                    FilterItem.fromMap(
                        it as Map<String, Any?>
                    )
                }.toCollection(ArrayList())
            // Replaces the selectedTopics list with the one Gson parses from the JSON string
            // written by toMap.
            filterOption.selectedTopics =
                Gson().fromJson(
                    map["selectedTopics"] as String,
                    object : TypeToken<List<TopicOrderData>>() {}.type
                )
            filterOption.customDateRange =
                Gson().fromJson(
                    map["customDateRange"] as String,
                    CustomDateRange::class.java
                )
            // A missing isTapped key makes this cast throw, after the fields above have already
            // been assigned.
            filterOption.tapped = map["isTapped"] as Boolean
            return filterOption
        }
    }
}
