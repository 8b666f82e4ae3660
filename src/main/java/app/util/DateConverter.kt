package app.util

import java.util.Date

/**
 * Maps between Date and epoch milliseconds; null maps to null both ways.
 */
class DateConverter {
    fun toLong(date: Date?): Long? {
        return date?.time
    }

    fun toDate(value: Long?): Date? {
        return value?.let { Date(it) }
    }
}
