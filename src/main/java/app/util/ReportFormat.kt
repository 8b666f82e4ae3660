/*
 * Builds HTML fragments for report text, such as item details and account and device info, and
 * maps stored report option names to group-by and sort choices. The name parsers fall back to NONE
 * for grouping and DATE for sorting, so unknown names never fail.
 */
package app.util

import android.os.Build
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.ReportOption
import com.dalvitor.mediaportal.domain.models.UserProfile
import com.dalvitor.mediaportal.presentation.main.search.sort.SortOption
import com.dalvitor.mediaportal.presentation.main.search.sort.SortSelection
import ui.groupby.GroupByOption

fun buildNewsFeedDetails(newsFeed: NewsFeed): String {
    val stringBuilder = StringBuilder()
    stringBuilder.append("<br/><br/>")
    stringBuilder.append("-------------------<br/>")
    stringBuilder.append("Reference: ${newsFeed.mediaItemId} <br/>")
    stringBuilder.append("Item Id: ${newsFeed.extractMediaItemId()} <br/>")
    stringBuilder.append("Topic Id: ${newsFeed.topicId} <br/>")
    // Skipped when the brief name is null or empty.
    if (newsFeed.briefName?.isNotEmpty() == true)
        stringBuilder.append("Brief Name: ${newsFeed.briefName} <br/>")
    return stringBuilder.toString()
}

fun buildAccountInfo(profile: UserProfile): String {
    // The app version is a literal, as in getAppVersion; the OS version and device fields come
    // from Build at call time.
    return """-------------------<br/>Account email: ${profile.email}<br/>Login name: ${profile.userName}<br/>Company: ${profile.companyName}<br/>App Version: 3.4.10(943)<br/>OS: Android<br/>OS version: ${Build.VERSION.RELEASE} <br/>Device info: ${Build.MANUFACTURER} ${Build.MODEL} <br/>"""
}

fun String.toHtmlLineBreaks() = this.replace("\n", "<br/>")

fun String.stripLineBreaks() = this.replace("\n", "")

fun getAppVersion() = "v3.4.10"

/**
 * Wraps each line in its own div, so "a\nb" gives <div>a</div><div>b</div>; split always yields at
 * least one item, so an empty string gives one empty div.
 */
fun String.toHtmlDivs(): String {
    val items = this.split("\n")
    var str = ""
    if (items.isNotEmpty()) {
        items.listIterator().iterator().forEach {
            str += "<div>$it</div>"
        }
    }
    return str
}

/**
 * Reads the PDF group option name stored on the report option.
 */
fun ReportOption.toGroupOption() = parseGroupOption(this.groupOptionNamePDF)

/**
 * Names must equal a getSortFieldName() exactly, including case. Anything else maps to NONE.
 */
fun parseGroupOption(displayName: String): GroupByOption {
    return when (displayName) {
        GroupByOption.MEDIA_TYPE.getSortFieldName() -> GroupByOption.MEDIA_TYPE
        GroupByOption.MEDIA_OUTLET.getSortFieldName() -> GroupByOption.MEDIA_OUTLET
        GroupByOption.MEDIA_CONTACT.getSortFieldName() -> GroupByOption.MEDIA_CONTACT
        GroupByOption.SECTION_PROGRAM.getSortFieldName() -> GroupByOption.SECTION_PROGRAM
        GroupByOption.REGION.getSortFieldName() -> GroupByOption.REGION
        GroupByOption.MARKET.getSortFieldName() -> GroupByOption.MARKET
        GroupByOption.DATE.getSortFieldName() -> GroupByOption.DATE
        GroupByOption.FOLDER.getSortFieldName() -> GroupByOption.FOLDER
        else -> GroupByOption.NONE // Default, None
    }
}

fun parseSortOption(optionName: String): SortOption {
    // Names must match case-sensitively; for example "date" and "Size" both fall through to DATE.
    return when (optionName) {
        "Location" -> SortOption.LOCATION
        "MediaOutlet" -> SortOption.MEDIA_OUTLET
        "MediaContact" -> SortOption.MEDIA_CONTACT
        "SectionProgram" -> SortOption.SECTION_PROGRAM
        "SizeDuration" -> SortOption.SIZE_DURATION
        "Date" -> SortOption.DATE
        "MediaType" -> SortOption.MEDIA_TYPE
        "Headline" -> SortOption.HEADLINE
        "PageNumber" -> SortOption.PAGE_NUMBER
        "WordCount" -> SortOption.WORD_COUNT
        "Sentiment" -> SortOption.SENTIMENT
        "Region" -> SortOption.REGION
        "Market" -> SortOption.MARKET
        else -> SortOption.DATE // Default, Date
    }
}

/**
 * Fills a fresh SortSelection from the stored name and flag.
 */
fun ReportOption.toSortState(): SortSelection {
    return SortSelection().apply {
        sortOption = parseSortOption(sortOptionName)
        // Any non-zero stored value means ascending, so 2 or -1 give true and only 0 gives false.
        isAsc = intToBoolean(sortOptionIsAsc)
    }
}

fun intToBoolean(value: Int) = value != 0
