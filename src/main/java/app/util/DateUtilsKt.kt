/*
 * Date helpers built on java.util Date, Calendar and SimpleDateFormat. They parse ISO-like strings
 * with a fallback pattern, format in a chosen zone and locale, step back a number of days from
 * now, map filter choices to day counts and render relative times. Parsing gives null and
 * formatting gives an empty string on failure, so formatPublished and formatRelativeTime can chain
 * the two without exception handling.
 */
package app.util

import android.annotation.SuppressLint
import android.content.Context
import timber.log.Timber
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.presentation.main.filter.FilterItem
import com.dalvitor.mediaportal.presentation.main.filter.FilterOption
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Zone that formatRelativeTime uses when the caller passes isAustralia.
 */
private val sydneyTimeZone: TimeZone = TimeZone.getTimeZone("Australia/Sydney")
/**
 * Read once when these top-level properties initialise, so a later change of the device zone
 * doesn't reach the defaults here; formatPublished instead reads TimeZone.getDefault() on each
 * call.
 */
val defaultTimeZone: TimeZone = TimeZone.getDefault()
val utcTimeZone: TimeZone = TimeZone.getTimeZone("UTC")

@SuppressLint("SimpleDateFormat")
fun Date?.formatDateUs(format: String): String = try {
    val sdf = SimpleDateFormat(format, Locale.US)
    sdf.format(this)
} catch (e: Exception) {
    ""
}

/**
 * Tries the given pattern, then a seconds-only pattern, each in the given zone, and returns the
 * first successful parse; a string neither pattern reads, or null, ends in null. The default
 * pattern matches Z as a literal character, so the time is read in timezone rather than as UTC.
 */
fun String?.parseDate(
    format: String = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
    timezone: TimeZone = defaultTimeZone,
    locate: Locale = Locale.ENGLISH
): Date? {
    // Falls back to a pattern without milliseconds and zone suffix
    val formats = listOf(
        format,
        "yyyy-MM-dd'T'HH:mm:ss"
    )
    for (pattern in formats) {
        try {
            val sdf = SimpleDateFormat(pattern, locate)
            sdf.timeZone = timezone
            return sdf.parse(this)
        } catch (e: Exception) {
            Timber.d("Test", "")
        }
    }
    return null
}

/**
 * Treats the receiver as epoch seconds, so 1_700 becomes 1_700_000 ms; null stays null.
 */
fun Long?.toDateFromSeconds(): Date? = this?.let { Date(this.times(1000)) }

fun nowDate(): Date = Calendar.getInstance(defaultTimeZone).time

fun nowMillis(): Long = Calendar.getInstance(defaultTimeZone).timeInMillis

fun nowIso8601(): String =
    Calendar.getInstance(defaultTimeZone).time.formatDate(format = "yyyy-MM-dd'T'HH:mm:ssZZZZZ", timezone = defaultTimeZone)

/**
 * Subtracts through DAY_OF_YEAR on a lenient Calendar, so crossing January rolls into the previous
 * year; a negative day moves forward.
 */
fun Date.minusDays(day: Int): Date = Calendar.getInstance().run {
    time = this@minusDays
    set(Calendar.DAY_OF_YEAR, get(Calendar.DAY_OF_YEAR) - day)
    time
}

/**
 * Returns the moment day days before now. Only day 0 is moved to the start of today; other values
 * keep the current time of day.
 */
fun daysAgoIso(day: Int): String {
    val timezone = defaultTimeZone
    val cal = Calendar.getInstance(timezone).apply {
        set(Calendar.DAY_OF_YEAR, get(Calendar.DAY_OF_YEAR) - day)
        if (day == 0) {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }
    }

    return cal.time.formatDate(timezone = timezone, format = "yyyy-MM-dd'T'HH:mm:ssZZZZZ")
}

/**
 * Compares against the moment of the call, so a Date equal to that instant counts as neither past
 * nor future.
 */
fun Date.isPast() = before(Calendar.getInstance().time)

fun Date.isFuture() = after(Calendar.getInstance().time)

fun Long.isPastMillis() = Date(this).isPast()

/**
 * Any exception, including one from a null Date or a bad pattern, returns an empty string instead
 * of throwing.
 */
fun Date?.formatDate(
    format: String,
    timezone: TimeZone = defaultTimeZone,
    locate: Locale = Locale.ENGLISH
): String {
    return try {
        val sdf = SimpleDateFormat(format, locate)
        sdf.timeZone = timezone
        sdf.format(this)
    } catch (e: Exception) {
        ""
    }
}

/**
 * Parses with parseDate's default pattern in the device zone and formats with the UK locale for
 * month names and am/pm. Null input returns an empty string at once; a string parseDate can't read
 * passes null on, and formatDate returns an empty string for that.
 */
fun String?.formatPublished(publishedDateFormat: String = "dd MMM yyyy · hh:mm a"): String =
    if (this == null) "" else parseDate(timezone = TimeZone.getDefault()).formatDate(
        timezone = TimeZone.getDefault(),
        format = publishedDateFormat, locate = Locale.UK
    )

/**
 * Maps a filter choice to a day count: -1 for last active, 365 for twelve months, and 0 for any
 * filter not listed.
 */
fun daysForFilter(filterOption: FilterOption): Int {
    val days: Int
    when (filterOption.filter) {
        FilterItem.FILTER_ITEM_LAST_ACTIVE -> {
            days = -1
        }
        FilterItem.FILTER_ITEM_LAST_3_DAYS -> {
            days = 3
        }
        FilterItem.FILTER_ITEM_LAST_7_DAYS -> {
            days = 7
        }
        FilterItem.FILTER_ITEM_LAST_14_DAYS -> {
            days = 14
        }
        FilterItem.FILTER_ITEM_LAST_30_DAYS -> {
            days = 30
        }
        FilterItem.FILTER_ITEM_LAST_12_MONTHS -> {
            days = 365
        }
        else -> {
            days = 0
        }
    }

    return days
}

/**
 * Formats both ends in the default zone with English month abbreviations and joins them with an en
 * dash.
 */
fun formatDateRange(fromDate: Date, toDate: Date): String {

    return fromDate.formatDate("dd MMM yyyy") +
            " – " +
            toDate.formatDate("dd MMM yyyy")
}

/**
 * Reads the string in Sydney time when isAustralia is set, otherwise in the device zone, and
 * measures the gap to now with floored units. For example, 90 s gives one minute, 7,200 s gives
 * two hours, and 86,400 s or more gives day and full month. A future date makes diff negative, so
 * it also reads as just now.
 */
fun String?.formatRelativeTime(context: Context, isAustralia: Boolean = false): String {
    val tz = if (isAustralia) sydneyTimeZone else defaultTimeZone
    val date = parseDate(timezone = tz) ?: return ""
    val now = System.currentTimeMillis()
    val diff = now - date.time

    val seconds = diff / 1000
    val minutes = seconds / 60
    val hours = minutes / 60

    return when {
        seconds < 60 -> context.getString(R.string.just_now)
        minutes < 60 -> {
            // Picks the singular resource only for exactly one unit and the plural for the rest.
            if (minutes == 1L) context.getString(R.string.minute_ago, minutes)
            else context.getString(R.string.minutes_ago, minutes)
        }
        hours < 24 -> {
            if (hours == 1L) context.getString(R.string.hour_ago, hours)
            else context.getString(R.string.hours_ago, hours)
        }
        else -> {
            date.formatDate("dd MMMM")
        }
    }
}

/**
 * Steps back to the previous multiple of five minutes, always strictly earlier, and keeps the
 * seconds and milliseconds. Minute 17 drops by 2 to 15, and minute 20 drops by a full 5 to 15. At
 * minute 0 it sets -5, which the lenient Calendar turns into minute 55 of the previous hour.
 */
@SuppressLint("SimpleDateFormat")
fun roundedTimeFiveMinutesAgo(): Date {
    // Format current time
    val currentTime = Calendar.getInstance().time
    val expectedTimeString = currentTime.formatDateUs("h:mm a")

    // Get calendar instance
    val calendar = Calendar.getInstance()
    val rawMinute = calendar.get(Calendar.MINUTE)

    // Round down to the previous 5-minute mark
    val roundOffSoftTime5 = rawMinute % 5
    val roundOffSoft5 = if (roundOffSoftTime5 == 0) 5 else roundOffSoftTime5
    calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - roundOffSoft5)
    return calendar.time
}
