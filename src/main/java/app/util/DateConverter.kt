/*
 * Room type converters that store a Date as epoch milliseconds and rebuild it, with null passing
 * through both ways unchanged.
 */
package app.util

import androidx.room.TypeConverter
import java.util.Date

class DateConverter {
    @TypeConverter
    fun toLong(date: Date?): Long? {
        return date?.time
    }

    @TypeConverter
    fun toDate(value: Long?): Date? {
        return value?.let { Date(it) }
    }
}
