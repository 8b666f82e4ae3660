/*
 * Extension helpers for java.time values: parsing a string with a primary pattern and a fallback,
 * comparing a value against the device clock, and formatting with a pattern. The formatters return
 * null instead of throwing when the pattern is invalid or asks for fields the value lacks, such as
 * hours on a LocalDate. Parsing does not catch the fallback's failure.
 */
package app.util

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter

fun String.parseDateTime(dateFormat: String, dateFormatFallback: String): LocalDateTime {
    return try {
        LocalDateTime.parse(this, DateTimeFormatter.ofPattern(dateFormat))
    } catch (e: Exception) {
        // If the fallback pattern also fails, its parse exception propagates to the caller.
        LocalDateTime.parse(this, DateTimeFormatter.ofPattern(dateFormatFallback))
    }
}

fun LocalDateTime.isInFuture(): Boolean {
    val nowTime = LocalDateTime.now()
    return isAfter(nowTime)
}

fun LocalDate.formatLocalDate(dateFormat: String): String? {
    return try {
        this.format(DateTimeFormatter.ofPattern(dateFormat))
    } catch (e: Exception) {
        null
    }
}

fun LocalTime.formatLocalTime(dateFormat: String): String? {
    return try {
        this.format(DateTimeFormatter.ofPattern(dateFormat))
    } catch (e: Exception) {
        null
    }
}

fun LocalDateTime.formatLocalDateTime(dateFormat: String): String? {
    return try {
        this.format(DateTimeFormatter.ofPattern(dateFormat))
    } catch (e: Exception) {
        null
    }
}

/**
 * True when this local date and time lies after the present moment of the device's clock.
 */
fun LocalDateTime.isAfterNow(): Boolean = isAfter(LocalDateTime.now())
