/*
 * Splits a flat list of locations into three region buckets and returns them in a map keyed
 * "Australia", "China" and "Others". map delegates straight to groupLocationsByRegion, which is
 * public and can also be called directly.
 */
package app.mapper

import com.dalvitor.mediaportal.data.network.models.Location
import mapper.Mapper
import javax.inject.Inject

class LocationGroupMapper @Inject constructor( ):
    Mapper<List<Location>, Map<String, List<Location>>>() {

    override fun map(from: List<Location>): Map<String, List<Location>> {
        return groupLocationsByRegion(from)
    }

    fun groupLocationsByRegion(from: List<Location>): Map<String, List<Location>> {
        val result = mutableMapOf<String, List<Location>>()

        val australiaLocations = mutableListOf<Location>()
        val chinaLocations = mutableListOf<Location>()
        val otherLocations = mutableListOf<Location>()

        for (location in from) {
            // Region matching ignores case, so "australia" and "AUSTRALIA" land in the same
            // bucket, and every region other than these two goes to Others.
            if (location.region.equals("Australia", ignoreCase = true)) {
                australiaLocations.add(location)
            } else if (location.region.equals("China", ignoreCase = true)) {
                chinaLocations.add(location)
            } else {
                otherLocations.add(location)
            }
        }
        // Each group is sorted by stateDescription, nulls first
        result["Australia"] = australiaLocations.sortedBy { it.stateDescription }
        result["China"] = chinaLocations.sortedBy { it.stateDescription }
        result["Others"] = otherLocations.sortedBy { it.stateDescription }
        return result
    }
}
