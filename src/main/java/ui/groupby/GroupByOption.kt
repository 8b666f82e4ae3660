/*
 * Lists the ways a news feed list can be grouped, and gives each option a display label, an
 * analytics name and a sort field name. groupItems turns a list of NewsFeed into an ordered map
 * from group heading to items. MEDIA_TYPE groups by mediaTypeId under localized type names, and
 * DATE groups by delivery date. The other text options group by one NewsFeed field, picked in
 * sourceOf. NONE has no grouping, so callers check isNone before calling groupItems.
 */
package ui.groupby

import android.content.Context
import app.util.formatDate
import app.util.parseDate
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.MediaType
import com.dalvitor.mediaportal.domain.models.NewsFeed

enum class GroupByOption constructor() {
    NONE, MEDIA_CONTACT, MARKET, DATE, FOLDER, MEDIA_OUTLET, MEDIA_TYPE, SECTION_PROGRAM, REGION;

    /**
     * Date key format; dropping the time of day puts every item delivered on one calendar day into
     * the same group.
     */
    private val datePattern: String = "dd MMM yyyy"

    fun getLabel(context: Context): String {
        return when (this) {
            NONE -> context.getString(R.string.none_default)
            MEDIA_TYPE -> context.getString(R.string.media_type)
            MEDIA_OUTLET -> context.getString(R.string.media_outlet)
            MEDIA_CONTACT -> context.getString(R.string.media_contact)
            SECTION_PROGRAM -> context.getString(R.string.section_program)
            REGION -> context.getString(R.string.region)
            MARKET -> context.getString(R.string.market)
            DATE -> context.getString(R.string.date)
            FOLDER -> context.getString(R.string.folder)
        }
    }

    fun getAnalyticsName(): String {
        return when (this) {
            NONE -> "None"
            MEDIA_TYPE -> "MediaType"
            MEDIA_OUTLET -> "MediaOutlet"
            MEDIA_CONTACT -> "MediaContact"
            SECTION_PROGRAM -> "SectionProgram"
            REGION -> "Market"
            MARKET -> "Country"
            DATE -> "DateOnly"
            FOLDER -> "BillingFolder"
        }
    }

    fun getSortFieldName(): String {
        return when (this) {
            NONE -> "None"
            MEDIA_TYPE -> "MediaType"
            MEDIA_OUTLET -> "SourceName"
            MEDIA_CONTACT -> "Commentator"
            SECTION_PROGRAM -> "ProgramName"
            REGION -> "State"
            MARKET -> "Country"
            DATE -> "AirDate_DateOnly"
            FOLDER -> "DisplayName"
        }
    }

    fun isNone() = this == NONE

    /**
     * mutableMapOf gives a LinkedHashMap, so the returned map iterates in the group order each
     * helper inserts. NONE falls to the else branch and throws IllegalStateException.
     */
    fun groupItems(items: List<NewsFeed>, context: Context): Map<String, List<NewsFeed>> {
        return when (this) {
            MEDIA_TYPE -> groupByMediaType(items, context)
            MEDIA_OUTLET, MEDIA_CONTACT, SECTION_PROGRAM, REGION, MARKET, FOLDER -> groupByText(items)
            DATE -> groupByDate(items)
            else -> throw IllegalStateException("Invalid group option to sort")
        }
    }

    /**
     * Only the six text options map to a field here; MEDIA_TYPE, DATE and NONE throw, and
     * groupByText is the only caller.
     */
    private fun sourceOf(newsFeed: NewsFeed): String? {
        return when (this) {
            MEDIA_OUTLET -> newsFeed.sourceName
            MEDIA_CONTACT -> newsFeed.commentator
            SECTION_PROGRAM -> newsFeed.program
            REGION -> newsFeed.state
            MARKET -> newsFeed.country
            FOLDER -> newsFeed.displayName
            else -> throw IllegalStateException("Invalid group option to sort")
        }
    }

    private fun groupByMediaType(items: List<NewsFeed>, context: Context): Map<String, List<NewsFeed>> {
        // Media types are ordered by their localized label, ignoring case, so groups come out
        // alphabetical in the user's language. Types with no matching items are skipped, and items
        // whose mediaTypeId matches no MediaType value land in no group.
        val mediaTypeList = MediaType.values().sortedWith(
            compareBy(String.CASE_INSENSITIVE_ORDER) { context.getString(it.type) }
        )
        val finalList = mutableMapOf<String, List<NewsFeed>>()
        mediaTypeList.forEach { mediaType ->
            val filteredList = mutableListOf<NewsFeed>()
            items.forEach { newsFeed ->
                if (mediaType.value == newsFeed.mediaTypeId) {
                    filteredList.add(newsFeed)
                }
            }
            if (filteredList.isNotEmpty()) {
                finalList[context.getString(mediaType.type)] = filteredList
            }
        }
        return finalList
    }

    private fun groupByDate(items: List<NewsFeed>): Map<String, List<NewsFeed>> {
        val dateList = mutableListOf<String>()
        val finalList = mutableMapOf<String, List<NewsFeed>>()
        // The first pass collects distinct dates in the order they first appear in items, so
        // groups follow list order, not a date sort; e.g. items on days 3, 1, 3 give the key for
        // day 3, then day 1.
        items.forEach { newsFeed ->
            val date = newsFeed.rawDeliveredTime.parseDate().formatDate(datePattern)
            if (!dateList.contains(date)) {
                dateList.add(date)
            }
        }
        dateList.forEach { str ->
            val filtered = mutableListOf<NewsFeed>()
            items.forEach {
                if (it.rawDeliveredTime.parseDate().formatDate(datePattern) == str) {
                    filtered.add(it)
                }
            }
            if (filtered.isNotEmpty()) {
                finalList[str] = filtered
            }
        }
        return finalList
    }

    private fun groupByText(items: List<NewsFeed>): Map<String, List<NewsFeed>> {
        val finalList = mutableMapOf<String, List<NewsFeed>>()
        val nameList = mutableListOf<String>()
        // Items whose field is null or empty are left out of every group. Matching is
        // case-sensitive, so "abc" and "ABC" become separate keys.
        items.forEach { newsFeed ->
            val str = sourceOf(newsFeed)
            if (str != null && str.isNotEmpty()) {
                if (!nameList.contains(str)) {
                    nameList.add(str)
                }
            }
        }
        // The sort ignores case and is stable, so case variants keep their first-seen order; e.g.
        // sources b, A, b give keys A then b, with both b items under b.
        val sortList = nameList.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it })
        sortList.forEach { str ->
            val filtered = mutableListOf<NewsFeed>()
            items.forEach {
                if (sourceOf(it) == str) {
                    filtered.add(it)
                }
            }
            finalList[str] = filtered
        }
        return finalList
    }
}
