/*
 * Holds the user's current filter and sort choices across several screens, and converts them to
 * and from two encodings: an Android Parcel and a string-keyed map. writeToParcel writes the
 * fields in a fixed sequence, and CREATOR.createFromParcel reads them back in that same sequence,
 * so the two must always be edited together. toMap and fromMap form the second pair. In that map,
 * each FilterOption is stored as its own nested map and the four selection lists are stored as
 * Gson JSON strings. Every property is a mutable var, so one instance can be edited in place by
 * whoever holds it.
 */
package com.dalvitor.mediaportal.presentation.main.filter

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalvitor.mediaportal.data.network.models.Contact
import com.dalvitor.mediaportal.data.network.models.Location
import com.dalvitor.mediaportal.domain.models.MediaOutlet
import com.dalvitor.mediaportal.domain.models.Sentiment
import com.dalvitor.mediaportal.presentation.main.search.sort.SortOption
import com.dalvitor.mediaportal.presentation.main.search.sort.SortSelection

/**
 * The defaults give empty selections, each FilterOption at its own starting value, and sorting by
 * date. fromMap builds on these defaults before overwriting fields.
 */
data class FilterItemSelected(
    var filterAll: Boolean = false,
    var isTopicsFilter: Boolean = false,
    var isTopicFilterDefault: Boolean = true,
    var selectedMediaOutlets: MutableList<MediaOutlet> = arrayListOf(),
    var selectedContacts: MutableList<Contact> = arrayListOf(),
    var selectedLocations: MutableList<Location> = arrayListOf(),
    var selectedSentiments: MutableList<Sentiment> = arrayListOf(),
    var dateFilter: FilterOption = FilterOption.FILTER_TIME_DATE,
    var mediaTypeFilter: FilterOption = FilterOption.FILTER_MEDIA_TYPE,
    var topicsFilter:FilterOption=FilterOption.FILTER_TOPICS,
    var coverageFilter:FilterOption=FilterOption.FILTER_COVERAGE,
    var isOffBriefSearch: Boolean = false,
    var feedsDateFilter: FilterOption = FilterOption.FEED_FILTER_TIME_DATE,
    var feedsMediaTypeFilter: FilterOption = FilterOption.FEED_FILTER_MEDIA_TYPE,
    var feedScreenDateFilter: FilterOption = FilterOption.FEED_SCREEN_FILTER_TIME_DATE,
    var feedScreenMediaTypeFilter: FilterOption = FilterOption.FEED_SCREEN_FILTER_MEDIA_TYPE,
    var feedScreenTopicsFilter:FilterOption=FilterOption.FEED_SCREEN_FILTER_TOPICS,
    var sortOption: SortSelection= SortSelection(SortOption.DATE)
) : Parcelable {
    /**
     * Creates a new Gson instance for each list and asks each FilterOption for its own map.
     * sortOption is not included, so a toMap then fromMap round trip resets sorting to the date
     * default.
     */
    fun toMap(): Map<String, Any?> {
        return mapOf(
            "coverageFilter" to coverageFilter.toMap(),
            "topicsFilter" to topicsFilter.toMap(),
            "filterAll" to filterAll,
            "isTopicsFilter" to isTopicsFilter,
            "isOffBriefSearch" to isOffBriefSearch,
            "isTopicFilterDefault" to isTopicFilterDefault,
            "dateFilter" to dateFilter.toMap(),
            "mediaTypeFilter" to mediaTypeFilter.toMap(),
            "feedsDateFilter" to feedsDateFilter.toMap(),
            "feedsMediaTypeFilter" to feedsMediaTypeFilter.toMap(),
            "feedScreenDateFilter" to feedScreenDateFilter.toMap(),
            "feedScreenMediaTypeFilter" to feedScreenMediaTypeFilter.toMap(),
            "feedScreenTopicsFilter" to feedScreenTopicsFilter.toMap(),
            "selectedMediaOutlets" to Gson().toJson(selectedMediaOutlets),
            "selectedContacts" to Gson().toJson(selectedContacts),
            "selectedLocations" to Gson().toJson(selectedLocations),
            "selectedSentiments" to Gson().toJson(selectedSentiments)
        )
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FilterItemSelected> =
            object : Parcelable.Creator<FilterItemSelected> {
                override fun createFromParcel(input: Parcel): FilterItemSelected {
                    // Booleans are written as 1 or 0, so any non-zero int reads back as true.
                    val filterAll = input.readInt() != 0
                    val isTopicsFilter = input.readInt() != 0
                    val isTopicFilterDefault = input.readInt() != 0

                    // Each list is stored as its size followed by that many elements. A stored
                    // size of 0 yields an empty list, and a size of 2 runs the loop for i = 0 and
                    // 1.
                    val selectedMediaOutletsSize = input.readInt()
                    val selectedMediaOutlets = mutableListOf<MediaOutlet>()
                    for (i in 0 until selectedMediaOutletsSize) {
                        // The cast throws ClassCastException if the value at this position is not
                        // a MediaOutlet, which happens if the write sequence has drifted.
                        selectedMediaOutlets.add(input.readValue(FilterItemSelected::class.java.classLoader) as MediaOutlet)
                    }

                    val selectedContactsSize = input.readInt()
                    val selectedContacts = mutableListOf<Contact>()
                    for (i in 0 until selectedContactsSize) {
                        selectedContacts.add(input.readValue(FilterItemSelected::class.java.classLoader) as Contact)
                    }

                    val selectedLocationsSize = input.readInt()
                    val selectedLocations = mutableListOf<Location>()
                    for (i in 0 until selectedLocationsSize) {
                        // Locations are written through Location.writeToParcel without a type
                        // header, so they must be read through Location.CREATOR rather than
                        // readValue.
                        selectedLocations.add(Location.CREATOR.createFromParcel(input))
                    }

                    val selectedSentimentsSize = input.readInt()
                    val selectedSentiments = mutableListOf<Sentiment>()
                    for (i in 0 until selectedSentimentsSize) {
                        // Sentiments travel as enum names. A null string fails at !!, and a name
                        // missing from Sentiment makes valueOf throw IllegalArgumentException.
                        selectedSentiments.add(Sentiment.valueOf(input.readString()!!))
                    }

                    // These names are read in the sequence written by writeToParcel, including the
                    // isOffBriefSearch int that sits between coverageFilter and feedsDateFilter.
                    val dateFilter = FilterOption.valueOf(input.readString()!!)
                    val mediaTypeFilter = FilterOption.valueOf(input.readString()!!)
                    val topicsFilter = FilterOption.valueOf(input.readString()!!)
                    val coverageFilter = FilterOption.valueOf(input.readString()!!)
                    val isOffBriefSearch = input.readInt() != 0
                    val feedsDateFilter = FilterOption.valueOf(input.readString()!!)
                    val feedsMediaTypeFilter = FilterOption.valueOf(input.readString()!!)
                    val feedScreenDateFilter = FilterOption.valueOf(input.readString()!!)
                    val feedScreenMediaTypeFilter = FilterOption.valueOf(input.readString()!!)
                    val feedScreenTopicsFilter = FilterOption.valueOf(input.readString()!!)
                    // sortOption is the last value in the parcel and is read with readValue,
                    // matching writeValue in writeToParcel.
                    val sortOption = input.readValue(FilterItemSelected::class.java.classLoader) as SortSelection

                    return FilterItemSelected(
                        filterAll,
                        isTopicsFilter,
                        isTopicFilterDefault,
                        selectedMediaOutlets,
                        selectedContacts,
                        selectedLocations,
                        selectedSentiments,
                        dateFilter,
                        mediaTypeFilter,
                        topicsFilter,
                        coverageFilter,
                        isOffBriefSearch,
                        feedsDateFilter,
                        feedsMediaTypeFilter,
                        feedScreenDateFilter,
                        feedScreenMediaTypeFilter,
                        feedScreenTopicsFilter,
                        sortOption
                    )
                }

                override fun newArray(size: Int): Array<FilterItemSelected?> {
                    // The framework fills this array, so its slots start as null.
                    return arrayOfNulls(size)
                }
            }

        /**
         * Expects every key produced by toMap to be present. A missing or null entry makes its
         * non-null cast, such as as Boolean, throw instead of keeping the default.
         */
        fun fromMap(map: Map<String, Any>): FilterItemSelected {
            return FilterItemSelected().apply {
                coverageFilter = FilterOption.fromMap(map["coverageFilter"] as Map<String, Any?>,FilterOption.FILTER_COVERAGE)
                topicsFilter = FilterOption.fromMap(map["topicsFilter"] as Map<String, Any?>,FilterOption.FILTER_TOPICS)
                filterAll = map["filterAll"] as Boolean
                isTopicsFilter = map["isTopicsFilter"] as Boolean
                isOffBriefSearch = map["isOffBriefSearch"] as Boolean
                isTopicFilterDefault = map["isTopicFilterDefault"] as Boolean
                dateFilter = FilterOption.fromMap(map["dateFilter"] as Map<String, Any?>,FilterOption.FILTER_TIME_DATE)
                mediaTypeFilter = FilterOption.fromMap(map["mediaTypeFilter"] as Map<String, Any?>,FilterOption.FILTER_MEDIA_TYPE)
                feedsDateFilter = FilterOption.fromMap(map["feedsDateFilter"] as Map<String, Any?>,FilterOption.FEED_FILTER_TIME_DATE)
                feedsMediaTypeFilter = FilterOption.fromMap(map["feedsMediaTypeFilter"] as Map<String, Any?>,FilterOption.FEED_FILTER_MEDIA_TYPE)
                feedScreenDateFilter = FilterOption.fromMap(map["feedScreenDateFilter"] as Map<String, Any?>,FilterOption.FEED_SCREEN_FILTER_TIME_DATE)
                feedScreenMediaTypeFilter = FilterOption.fromMap(map["feedScreenMediaTypeFilter"] as Map<String, Any?>,FilterOption.FEED_SCREEN_FILTER_MEDIA_TYPE)
                feedScreenTopicsFilter = FilterOption.fromMap(map["feedScreenTopicsFilter"] as Map<String, Any?>,
                    FilterOption.FEED_SCREEN_FILTER_TOPICS
                )
                // A Gson List type token decodes a JSON array into an ArrayList, which is what
                // lets the MutableList cast succeed.
                selectedMediaOutlets = Gson().fromJson(map["selectedMediaOutlets"] as String?,object : TypeToken<List<MediaOutlet>>() {}.type) as MutableList<MediaOutlet>
                selectedContacts = Gson().fromJson(map["selectedContacts"] as String,object : TypeToken<List<Contact>>() {}.type) as MutableList<Contact>
                selectedSentiments = Gson().fromJson(map["selectedSentiments"] as String,object : TypeToken<List<Sentiment>>() {}.type) as MutableList<Sentiment>
                selectedLocations = Gson().fromJson(map["selectedLocations"] as String,object : TypeToken<List<Location>>() {}.type) as MutableList<Location>
            }
        }
    }

    override fun describeContents(): Int {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0
    }

    /**
     * The write sequence here must match createFromParcel exactly, because Parcel values carry no
     * field names.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (filterAll) 1 else 0)
        dest.writeInt(if (isTopicsFilter) 1 else 0)
        dest.writeInt(if (isTopicFilterDefault) 1 else 0)
        dest.writeInt(selectedMediaOutlets.size)
        selectedMediaOutlets.forEach { dest.writeValue(it) }
        dest.writeInt(selectedContacts.size)
        selectedContacts.forEach { dest.writeValue(it) }
        dest.writeInt(selectedLocations.size)
        // Each Location writes itself with no class header, which is why the reader calls
        // Location.CREATOR directly.
        selectedLocations.forEach { it.writeToParcel(dest, flags) }
        dest.writeInt(selectedSentiments.size)
        // Only the enum name is written, so renaming a Sentiment constant breaks reading parcels
        // written under the old name.
        selectedSentiments.forEach { dest.writeString(it.name) }
        dest.writeString(dateFilter.name)
        dest.writeString(mediaTypeFilter.name)
        dest.writeString(topicsFilter.name)
        dest.writeString(coverageFilter.name)
        dest.writeInt(if (isOffBriefSearch) 1 else 0)
        dest.writeString(feedsDateFilter.name)
        dest.writeString(feedsMediaTypeFilter.name)
        dest.writeString(feedScreenDateFilter.name)
        dest.writeString(feedScreenMediaTypeFilter.name)
        dest.writeString(feedScreenTopicsFilter.name)
        // writeValue records a type marker with the object, which readValue uses when reading
        // sortOption back.
        dest.writeValue(sortOption)
    }
}
