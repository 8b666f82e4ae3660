/*
 * Builds the label and value rows and display strings for news feed items and media item details.
 * Each row builder creates a new mutable list, adds rows in a fixed order through addStringRow,
 * addLongRow or addDoubleRow, and returns it. Labels come from Context string resources.
 * Media-side builders read fields of GetMediaItemDetailsResponse.MediaItemDetails, and news-side
 * builders read NewsFeedDetailsResponse.newsDetail. Syndication figures are taken only from the
 * first element of syndications or syndDemo. Duration text goes through formatDuration, which
 * relies on parseTimeUnit and formatTimeUnit; the number helpers at the end map zero to "N/A" and
 * keep no state.
 */
package app.util

import android.content.Context

import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.models.GetMediaItemDetailsResponse
import com.dalvitor.mediaportal.data.network.models.NewsFeedDetailsResponse
import com.dalvitor.mediaportal.domain.models.MediaType
import com.dalvitor.mediaportal.domain.models.NewsFeed
import app.player.MetaData

/**
 * Gives the source label for a feed item. For broadcast or conference items, it appends each
 * non-blank location and program after ", " in that order. For example, source "Radio One",
 * location "Leeds" and a blank program give "Radio One, Leeds". Other items get sourceName back
 * unchanged, even when it is blank.
 */
fun NewsFeed.buildSourceName(): String {
    // A blank sourceName, such as one made only of spaces, becomes "" before anything is appended,
    // so its whitespace never appears in the result.
    val baseSourceName = if (sourceName.isBlank()) "" else sourceName
    return if (isBroadcast() || isConference()) {
        // Broadcast and conference items also show location and program
        var updatedSourceName = baseSourceName
        if (!location.isNullOrBlank()) {
            updatedSourceName += ", $location"
        }
        if (!program.isNullOrBlank()) {
            updatedSourceName += ", $program"
        }
        updatedSourceName
    } else {
        sourceName
    }
}

/**
 * Gives only the item id row and the media type row, in that order, so the result is the same as
 * buildNewsTypeRows and buildNewsIdTypeRows.
 */
fun NewsFeedDetailsResponse.buildNewsBasicRows(context: Context): List<MetaData> {
    val metadata = mutableListOf<MetaData>()
    metadata.addStringRow(
        context.getString(R.string.media_item_id_label),
        newsDetail.metaDataItemId
    )
    metadata.addStringRow(
        context.getString(R.string.type_label),
        context.getString(MediaType.ofValue(newsDetail.mediaTypeId).type)
    )
    return metadata
}

/**
 * Builds the media-item rows for audience, ASR, optional syndication figures, id, region,
 * duration, language and type. The list order follows the order of the calls below.
 */
fun GetMediaItemDetailsResponse.MediaItemDetails.buildMediaItemRows(
    context: Context,
    currency: String,
): List<MetaData> {
    val metadata = mutableListOf<MetaData>()
    metadata.addStringRow(
        context.getString(R.string.audience),
        audienceData
    )
    // ASR is kept as text on this side, so an empty value is shown as "-" rather than being left
    // out, and the ASR row is always present.
    if (asr.isNotEmpty()) {
        metadata.addStringRow(
            context.getString(R.string.asr_label),
            asr
        )
    } else {
        metadata.addStringRow(
            context.getString(R.string.asr_label),
            "-"
        )
    }
    // Circulation, male and female counts are added only when at least one syndication exists, and
    // only the first entry is read; any later entries are ignored.
    if (!syndications.isNullOrEmpty()) {
        metadata.addLongRow(
            context.getString(R.string.audience),
            syndications!![0].circulation
        )
        metadata.addLongRow(
            context.getString(R.string.male_label),
            syndications!![0].male
        )
        metadata.addLongRow(
            context.getString(R.string.female_label),
            syndications!![0].female
        )
    }
    metadata.addStringRow(
        context.getString(R.string.media_item_id_label),
        summaryId
    )
    metadata.addStringRow(
        context.getString(R.string.region_label),
        region
    )
    metadata.addStringRow(
        context.getString(R.string.duration_label),
        duration.formatDuration()
    )
    metadata.addStringRow(
        context.getString(R.string.language_label),
        language
    )
    metadata.addStringRow(
        context.getString(R.string.type_label),
        context.getString(MediaType.ofValue(mediaTypeId).type)
    )
    return metadata
}

/**
 * The news counterpart of buildMediaItemRows. Here ASR is a number from the first syndDemo entry,
 * passed with the currency to addDoubleRow, instead of a string with a "-" fallback.
 */
fun NewsFeedDetailsResponse.buildSyndicatedNewsRows(
    context: Context,
    currency: String,
): List<MetaData> {
    val metadata = mutableListOf<MetaData>()
    if (!syndDemo.isNullOrEmpty()) {
        metadata.addLongRow(
            context.getString(R.string.audience),
            syndDemo!![0].circulation
        )
        metadata.addLongRow(
            context.getString(R.string.male_label),
            syndDemo!![0].male
        )
        metadata.addLongRow(
            context.getString(R.string.female_label),
            syndDemo!![0].female
        )
    }
    // This second check repeats the first one, so the ASR row is added only when syndDemo has an
    // entry. It always comes after the three audience rows.
    if (!syndDemo.isNullOrEmpty()) {
        metadata.addDoubleRow(
            context.getString(R.string.asr_label),
            syndDemo!![0].asr,
            currency
        )
    }

    metadata.addStringRow(
        context.getString(R.string.media_item_id_label),
        newsDetail.metaDataItemId
    )
    metadata.addStringRow(
        context.getString(R.string.region_label),
        newsDetail.region
    )
    metadata.addStringRow(
        context.getString(R.string.duration_label),
        newsDetail.duration.formatDuration()
    )
    metadata.addStringRow(
        context.getString(R.string.language_label),
        newsDetail.language
    )
    metadata.addStringRow(
        context.getString(R.string.type_label),
        context.getString(MediaType.ofValue(newsDetail.mediaTypeId).type)
    )

    return metadata
}

/**
 * Location-focused media rows: audience and ASR, then id, location, region, duration and type,
 * with no language row and no syndication figures.
 */
fun GetMediaItemDetailsResponse.MediaItemDetails.buildMediaLocationRows(context: Context): List<MetaData> {
    val metadata = mutableListOf<MetaData>()
    metadata.addStringRow(
        context.getString(R.string.audience),
        audienceData
    )
    if (asr.isNotEmpty()) {
        metadata.addStringRow(
            context.getString(R.string.asr_label),
            asr
        )
    } else {
        metadata.addStringRow(
            context.getString(R.string.asr_label),
            "-"
        )
    }
    metadata.addStringRow(
        context.getString(R.string.media_item_id_label),
        summaryId
    )
    metadata.addStringRow(
        context.getString(R.string.location_label),
        location
    )
    metadata.addStringRow(
        context.getString(R.string.region_label),
        region
    )
    metadata.addStringRow(
        context.getString(R.string.duration_label),
        duration.formatDuration()
    )
    metadata.addStringRow(
        context.getString(R.string.type_label),
        context.getString(MediaType.ofValue(mediaTypeId).type)
    )
    return metadata
}

/**
 * The news version of the location rows. It has no audience or ASR rows, because this builder
 * reads no syndDemo data.
 */
fun NewsFeedDetailsResponse.buildNewsLocationRows(context: Context): List<MetaData> {
    val metadata = mutableListOf<MetaData>()
    metadata.addStringRow(
        context.getString(R.string.media_item_id_label),
        newsDetail.metaDataItemId
    )
    metadata.addStringRow(
        context.getString(R.string.location_label),
        newsDetail.location
    )
    metadata.addStringRow(
        context.getString(R.string.region_label),
        newsDetail.region
    )
    metadata.addStringRow(
        context.getString(R.string.duration_label),
        newsDetail.duration.formatDuration()
    )
    metadata.addStringRow(
        context.getString(R.string.type_label),
        context.getString(MediaType.ofValue(newsDetail.mediaTypeId).type)
    )
    return metadata
}

/**
 * The shortest media row set: audience, ASR with its "-" fallback, id and type.
 */
fun GetMediaItemDetailsResponse.MediaItemDetails.buildMediaTypeRows(context: Context): List<MetaData> {
    val metadata = mutableListOf<MetaData>()
    metadata.addStringRow(
        context.getString(R.string.audience),
        audienceData
    )
    if (asr.isNotEmpty()) {
        metadata.addStringRow(
            context.getString(R.string.asr_label),
            asr
        )
    } else {
        metadata.addStringRow(
            context.getString(R.string.asr_label),
            "-"
        )
    }
    metadata.addStringRow(
        context.getString(R.string.media_item_id_label),
        summaryId
    )
    metadata.addStringRow(
        context.getString(R.string.type_label),
        context.getString(MediaType.ofValue(mediaTypeId).type)
    )
    return metadata
}

fun NewsFeedDetailsResponse.buildNewsTypeRows(context: Context): List<MetaData> {
    val metadata = mutableListOf<MetaData>()

    metadata.addStringRow(
        context.getString(R.string.media_item_id_label),
        newsDetail.metaDataItemId
    )
    metadata.addStringRow(
        context.getString(R.string.type_label),
        context.getString(MediaType.ofValue(newsDetail.mediaTypeId).type)
    )
    return metadata
}

/**
 * Builds the same two rows, in the same order, as buildNewsTypeRows.
 */
fun NewsFeedDetailsResponse.buildNewsIdTypeRows(context: Context): List<MetaData> {
    val metadata = mutableListOf<MetaData>()

    metadata.addStringRow(
        context.getString(R.string.media_item_id_label),
        newsDetail.metaDataItemId
    )
    metadata.addStringRow(
        context.getString(R.string.type_label),
        context.getString(MediaType.ofValue(newsDetail.mediaTypeId).type)
    )
    return metadata
}

/**
 * Word-count media rows. Syndication data adds the UVD and circulation counts, and the word count
 * is added as a Long row.
 */
fun GetMediaItemDetailsResponse.MediaItemDetails.buildMediaWordRows(
    context: Context,
    currency: String,
): List<MetaData> {
    val metadata = mutableListOf<MetaData>()

    metadata.addStringRow(
        context.getString(R.string.audience),
        audienceData
    )
    if (asr.isNotEmpty()) {
        metadata.addStringRow(
            context.getString(R.string.asr_label),
            asr
        )
    } else {
        metadata.addStringRow(
            context.getString(R.string.asr_label),
            "-"
        )
    }

    // Only the first syndication entry supplies UVD and circulation. When the list is null or
    // empty, both rows are left out and nothing stands in their place.
    if (!syndications.isNullOrEmpty()) {
        metadata.addLongRow(
            context.getString(R.string.uvd_label),
            syndications!![0].uvd
        )
        metadata.addLongRow(
            context.getString(R.string.circulation_label),
            syndications!![0].circulation
        )
    }

    metadata.addStringRow(
        context.getString(R.string.media_item_id_label),
        summaryId
    )
    metadata.addStringRow(
        context.getString(R.string.location_label),
        location
    )
    metadata.addLongRow(
        context.getString(R.string.words_label),
        wordCount
    )
    metadata.addStringRow(
        context.getString(R.string.language_label),
        language
    )
    metadata.addStringRow(
        context.getString(R.string.type_label),
        context.getString(MediaType.ofValue(mediaTypeId).type)
    )
    return metadata
}

/**
 * News word-count rows. UVD, circulation and the currency ASR row are added together, only when
 * syndDemo has an entry.
 */
fun NewsFeedDetailsResponse.buildNewsWordRows(
    context: Context,
    currency: String,
): List<MetaData> {
    val metadata = mutableListOf<MetaData>()

    if (!syndDemo.isNullOrEmpty()) {
        metadata.addLongRow(
            context.getString(R.string.uvd_label),
            syndDemo!![0].uvd
        )
        metadata.addLongRow(
            context.getString(R.string.circulation_label),
            syndDemo!![0].circulation
        )
        metadata.addDoubleRow(
            context.getString(R.string.asr_label),
            syndDemo!![0].asr,
            currency
        )
    }

    metadata.addStringRow(
        context.getString(R.string.media_item_id_label),
        newsDetail.metaDataItemId
    )
    metadata.addStringRow(
        context.getString(R.string.location_label),
        newsDetail.location
    )
    metadata.addLongRow(
        context.getString(R.string.words_label),
        newsDetail.wordCount
    )
    metadata.addStringRow(
        context.getString(R.string.language_label),
        newsDetail.language
    )
    metadata.addStringRow(
        context.getString(R.string.type_label),
        context.getString(MediaType.ofValue(newsDetail.mediaTypeId).type)
    )
    return metadata
}

/**
 * The full media row set. It is the only media builder that adds section and classification rows
 * and the size and format row.
 */
fun GetMediaItemDetailsResponse.MediaItemDetails.buildMediaFullRows(
    context: Context,
    currency: String,
): List<MetaData> {
    val metadata = mutableListOf<MetaData>()
    metadata.addStringRow(
        context.getString(R.string.audience),
        audienceData
    )
    if (asr.isNotEmpty()) {
        metadata.addStringRow(
            context.getString(R.string.asr_label),
            asr
        )
    } else {
        metadata.addStringRow(
            context.getString(R.string.asr_label),
            "-"
        )
    }

    // Only circulation is taken from the first syndication here; the male and female splits are
    // not added.
    if (!syndications.isNullOrEmpty()) {
        metadata.addLongRow(
            context.getString(R.string.audience),
            syndications!![0].circulation
        )
    }

    metadata.addStringRow(
        context.getString(R.string.media_item_id_label),
        summaryId
    )
    metadata.addStringRow(
        context.getString(R.string.section_label),
        section
    )
    metadata.addStringRow(
        context.getString(R.string.location_label),
        location
    )
    metadata.addStringRow(
        context.getString(R.string.region_label),
        region
    )
    metadata.addStringRow(
        context.getString(R.string.classification_label),
        classification
    )
    // This row takes the duration field as its value, plus a third argument made from the
    // pdf_size_format resource string, a space and the format field.
    metadata.addStringRow(
        context.getString(R.string.format_label),
        duration,
        context.getString(R.string.pdf_size_format) + (" " + format)
    )
    metadata.addLongRow(
        context.getString(R.string.words_label),
        wordCount
    )
    metadata.addStringRow(
        context.getString(R.string.type_label),
        context.getString(MediaType.ofValue(mediaTypeId).type)
    )
    metadata.addStringRow(
        context.getString(R.string.language_label),
        language
    )
    return metadata
}

/**
 * The full news row set. ASR is a currency value here, and it is added only together with
 * circulation when syndDemo is non-empty.
 */
fun NewsFeedDetailsResponse.buildNewsFullRows(
    context: Context,
    currency: String,
): List<MetaData> {
    val metadata = mutableListOf<MetaData>()

    if (!syndDemo.isNullOrEmpty()) {
        metadata.addLongRow(
            context.getString(R.string.audience),
            syndDemo!![0].circulation
        )
        metadata.addDoubleRow(
            context.getString(R.string.asr_label),
            syndDemo!![0].asr,
            currency
        )
    }
    metadata.addStringRow(
        context.getString(R.string.media_item_id_label),
        newsDetail.metaDataItemId
    )
    // The section row is filled from newsDetail.program, because newsDetail supplies no separate
    // section field in this code.
    metadata.addStringRow(
        context.getString(R.string.section_label),
        newsDetail.program
    )
    metadata.addStringRow(
        context.getString(R.string.location_label),
        newsDetail.location
    )
    metadata.addStringRow(
        context.getString(R.string.region_label),
        newsDetail.region
    )
    metadata.addStringRow(
        context.getString(R.string.classification_label),
        newsDetail.classification
    )
    metadata.addStringRow(
        context.getString(R.string.format_label),
        newsDetail.duration,
        context.getString(R.string.pdf_size_format) + (" " + newsDetail.format)
    )
    metadata.addLongRow(
        context.getString(R.string.words_label),
        newsDetail.wordCount
    )
    metadata.addStringRow(
        context.getString(R.string.type_label),
        context.getString(MediaType.ofValue(newsDetail.mediaTypeId).type)
    )
    metadata.addStringRow(
        context.getString(R.string.language_label),
        newsDetail.language
    )

    return metadata
}

/**
 * Returns the number followed directly by its unit and a trailing space, such as "5mins ". Zero or
 * negative amounts give "", so empty units are dropped from the joined text.
 */
private fun formatTimeUnit(time: Int, unit: String): String {
    return if (time > 0) {
        "" + time + unit + " "
    } else ""
}

/**
 * Reads a dot-separated duration. Two parts mean minutes.seconds, and three parts mean
 * hours.minutes.seconds. Any other number of parts, including a string with no dot, gives "". For
 * example, "5.3" gives "5mins 30secs", and "0.45" gives "45secs" because the zero minutes are
 * dropped.
 */
fun String.formatDuration(): String {
    val times = split(".")
    val displayText = StringBuilder()
    when (times.size) {
        2 -> {
            // toInt throws NumberFormatException when the minutes part is not an integer, for
            // example when it is blank or holds letters.
            val mins = times[0].toInt()
            val sec = parseTimeUnit(times[1])
            displayText.append(formatTimeUnit(mins, "mins"))
            displayText.append(formatTimeUnit(sec, "secs"))
        }

        3 -> {
            val hour = times[0].toInt()
            val min = times[1].toInt()
            // The seconds part goes through parseTimeUnit, so "1.02.456" is read as 45 seconds and
            // gives "1hrs 2mins 45secs".
            val sec = parseTimeUnit(times[2])
            displayText.append(formatTimeUnit(hour, "hrs"))
            displayText.append(formatTimeUnit(min, "mins"))
            displayText.append(formatTimeUnit(sec, "secs"))
        }
    }
    // trim removes the trailing space that the last formatTimeUnit call leaves, so "5mins 30secs "
    // becomes "5mins 30secs".
    return displayText.toString().trim().ifEmpty { "" }
}

// Reads the seconds part: a single digit is padded with "0", longer values keep only the first two digits
private fun parseTimeUnit(value: String?): Int = when {
    // A blank seconds part, as in "5." which splits into "5" and "", counts as 0, so only the
    // minutes are shown.
    value.isNullOrBlank() -> 0
    value.length == 1 -> (value + '0').toInt()
    value.length > 2 -> ("" + value[0] + value[1]).toInt()
    else -> value.toInt()
}

/**
 * Gives the hyperlink on its own paragraph, after two line breaks, for appending to text.
 * Broadcast items get it only when hasBroadcastPermission is true, and a blank hyperlink always
 * gives "".
 */
fun NewsFeed.buildHyperlinkSuffix(hasBroadcastPermission: Boolean): String {
    return if (!hyperlink.isBlank() && (!isBroadcast() || hasBroadcastPermission)) {
        "\n\n$hyperlink"
    } else {
        ""
    }
}

/**
 * Outlet rows: audience, ASR with its "-" fallback and id. The type row shows outletName instead
 * of a MediaType resource.
 */
fun GetMediaItemDetailsResponse.MediaItemDetails.buildOutletRows(context: Context): List<MetaData> {
    val metadata = mutableListOf<MetaData>()
    metadata.addStringRow(
        context.getString(R.string.audience),
        audienceData
    )
    if (asr.isNotEmpty()) {
        metadata.addStringRow(
            context.getString(R.string.asr_label),
            asr
        )
    } else {
        metadata.addStringRow(
            context.getString(R.string.asr_label),
            "-"
        )
    }
    metadata.addStringRow(
        context.getString(R.string.media_item_id_label),
        summaryId
    )
    metadata.addStringRow(
        context.getString(R.string.type_label),
        outletName
    )
    return metadata
}

fun NewsFeedDetailsResponse.buildTwitterRows(context: Context): List<MetaData> {
    val metadata = mutableListOf<MetaData>()
    // The source name is compared without regard to case, so "Twitter" and "TWITTER" both add the
    // followers, following and tweets counts. Other sources get only the id and type rows.
    if (newsDetail.sourceName.equals("twitter", true)) {
        metadata.addLongRow(
            context.getString(R.string.twitter_followers),
            newsDetail.twitterFollowers
        )
        metadata.addLongRow(
            context.getString(R.string.twitter_following),
            newsDetail.twitterFollowing
        )
        metadata.addLongRow(
            context.getString(R.string.twitter_tweets),
            newsDetail.twitterTweets
        )
    }
    metadata.addStringRow(
        context.getString(R.string.media_item_id_label),
        newsDetail.metaDataItemId
    )
    // The type row here shows the raw source name, not a localized MediaType label.
    metadata.addStringRow(
        context.getString(R.string.type_label),
        newsDetail.sourceName
    )
    return metadata
}

/**
 * Returns the author text unchanged when it is valid, and "" otherwise. The non-null assertion
 * holds because isValidAuthor returns false for null.
 */
fun String?.valueOrEmpty() = if (isValidAuthor()) this!! else ""

/**
 * Treats null, blank and the listed placeholder values as having no author. The match ignores case
 * but needs the whole string, so " None" with a leading space still counts as valid.
 */
fun String?.isValidAuthor(): Boolean {
    return when {
        isNullOrBlank() ||
            this.equals("None", true) ||
            this.equals("unknown", true) ||
            this.equals("Not assigned author", true) ||
            this.equals("No author available", true) ||
            this.equals("Unspecified", true) ||
            this.equals("N/A", true) -> false
        else -> true
    }
}

/**
 * Zero, including -0.0, gives "N/A". Positive values give the formatted number, a space and the
 * unit, and trim removes the space when the unit is "". Negative values and NaN fall through to
 * "".
 */
fun Double.formatValueWithUnit(endWith: String): String = when {
    this == 0.0 -> "N/A"
    this > 0 -> "${this.formatNumber()} $endWith".trim()
    else -> ""
}

/**
 * The same rules for Long counts: 0 gives "N/A", any value from 1 up to Long.MAX_VALUE is
 * formatted with its unit, and negative counts give "".
 */
fun Long.formatCountWithUnit(endWith: String): String = when (this) {
    0L -> "N/A"
    in 1..Long.MAX_VALUE -> "${this.formatNumber()} $endWith".trim()
    else -> ""
}
