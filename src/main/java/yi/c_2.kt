@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package yi

import okio.SegmentedByteString

object c_2 {

    /**
     * Searches a range in the specified array of ints for the specified value using the
     * binary search algorithm. The range must be sorted prior to making this call.
     * If it is not sorted, the results are undefined. If the range contains
     * multiple elements with the specified value, there is no guarantee which one
     * will be found.
     *
     * @param a the array to be searched
     * @param value the value to be searched for
     * @param fromIndex the index of the first element (inclusive) to be searched
     * @param toIndex the index of the last element (exclusive) to be searched
     * @return index of the search key, if it is contained in the array
     * within the specified range;
     * otherwise, `(-(*insertion point*) - 1)`. The
     * *insertion point* is defined as the point at which the
     * key would be inserted into the array: the index of the first
     * element in the range greater than the key,
     * or `toIndex` if all
     * elements in the range are less than the specified key.
     */
    @JvmStatic
    fun a(
        a: IntArray, value: Int,
        fromIndex: Int, toIndex: Int
    ): Int {
        var low = fromIndex
        // toIndex is exclusive, so the last searchable index is toIndex - 1.
        var high = toIndex - 1

        while (low <= high) {
            // ushr keeps the midpoint correct even when low + high overflows Int.
            val mid = (low + high).ushr(1)
            val midVal = a[mid]

            if (midVal < value) {
                low = mid + 1
            } else if (midVal > value) {
                high = mid - 1
            } else {
                return mid
            }
        }
        // Encoding misses as -(low + 1) keeps every miss negative, even an insertion point of 0.
        return -(low + 1)  // key not found.

    }

    @JvmStatic
    fun b(list: SegmentedByteString, pos: Int): Int {
        val directory = list.directory
        val i = a(directory, pos + 1, 0, list.segments.size)
        // On a miss, inv() recovers the insertion point from -(point) - 1; for example, -3 becomes
        // 2.
        return if (i < 0) i.inv() else i
    }
}
