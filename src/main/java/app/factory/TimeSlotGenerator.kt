/*
 * Builds every quarter-hour time of a single day, from 00:00 to 23:45.
 */
package app.factory

import java.time.LocalTime
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TimeSlotGenerator @Inject constructor() {

    fun generateTimeSlots(): List<LocalTime> {
        val times = mutableListOf<LocalTime>()
        for (hour in 0..23) {
            // Minutes 0, 15, 30 and 45 for each of the 24 hours give 96 slots.
            for (minute in 0..45 step 15) {
                times.add(LocalTime.of(hour, minute))
            }
        }
        return times
    }
}
