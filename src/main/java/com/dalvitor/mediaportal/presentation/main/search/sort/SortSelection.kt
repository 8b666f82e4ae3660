/*
 * Holds the chosen sort field and an optional direction, and sortItems returns a sorted copy of a
 * NewsFeed list. sortItems dispatches on sortOption to a private helper, and each helper uses
 * isAscending() to choose a forward or reverse comparator. The nested comparators each compare a
 * single field; SourceNameComparator reads the selection's sortOption on every comparison to
 * decide which text field to compare. Options outside the listed ones return the input list
 * itself, unsorted.
 */
package com.dalvitor.mediaportal.presentation.main.search.sort

import app.util.parseDate
import com.dalvitor.mediaportal.domain.models.NewsFeed
import java.util.Comparator

data class SortSelection(
    var sortOption: SortOption = SortOption.DATE,
    var isAsc: Boolean? = null,
) {

    /**
     * An explicit isAsc wins; otherwise ascending only when sortOption.getDefault() is ASCENDING.
     */
    private fun isAscending() = isAsc
        ?: (sortOption.getDefault() == SortOption.SortOrder.ASCENDING)

    /**
     * Ascending here means oldest first, because ReverseRecencyComparator ranks the greatest age
     * first.
     */
    private fun sortByDate(items: List<NewsFeed>) = if (isAscending()) {
        items.sortedWith(ReverseRecencyComparator())
    } else {
        items.sortedWith(RecencyComparator())
    }

    /**
     * Null text fields compare as "", so ascending "Banana", null, "apple" gives null, "apple",
     * "Banana", case ignored.
     */
    private fun sortBySource(items: List<NewsFeed>): List<NewsFeed> {
        val comparator = String.CASE_INSENSITIVE_ORDER
        val sorted = items.sortedWith(SourceNameComparator(comparator, this))
        // reversed() flips the whole sorted list, so items with equal text also come out in
        // reverse input order, unlike the other descending sorts.
        return if (isAscending()) sorted else sorted.reversed()
    }

    private fun sortByPageNumber(items: List<NewsFeed>) = if (isAscending()) {
        items.sortedWith(PageNumberComparator())
    } else {
        items.sortedWith(ReversePageNumberComparator())
    }

    private fun sortBySentiment(items: List<NewsFeed>) = if (isAscending()) {
        items.sortedWith(SentimentComparator())
    } else {
        items.sortedWith(ReverseSentimentComparator())
    }

    /**
     * sortedWith is a stable sort, so items that compare equal keep their input order.
     */
    fun sortItems(items: List<NewsFeed>): List<NewsFeed> = when (sortOption) {
        SortOption.DATE -> {
            sortByDate(items)
        }
        SortOption.SENTIMENT -> {
            sortBySentiment(items)
        }
        SortOption.PAGE_NUMBER -> {
            sortByPageNumber(items)
        }
        SortOption.MEDIA_OUTLET, SortOption.SECTION_PROGRAM, SortOption.HEADLINE,
            SortOption.REGION, SortOption.MARKET, SortOption.LOCATION -> {
            sortBySource(items)
        }
        else -> {
            items
        }
    }

    /**
     * Only the option is printed; the direction is left out, so two selections that differ only in
     * isAsc print the same.
     */
    override fun toString(): String {
        return sortOption.toString()
    }

    // Compares by age relative to now, so the most recently delivered feed comes first.
    class RecencyComparator : Comparator<NewsFeed> {
        /**
         * Age is now minus delivery time, and the smaller age sorts first: with now 10000 and
         * deliveries at 1000 and 5000, ages are 9000 and 5000, so the 5000 one leads. Each !!
         * throws if parseDate yields null for any item.
         */
        override fun compare(o1: NewsFeed, o2: NewsFeed): Int {
            val now = System.currentTimeMillis()
            val s1 = now - o1.rawDeliveredTime.parseDate()!!.time
            val s2 = now - o2.rawDeliveredTime.parseDate()!!.time
            return compareValues(s1, s2)
        }
    }

    // Compares by age relative to now, so the oldest delivered feed comes first.
    class ReverseRecencyComparator : Comparator<NewsFeed> {
        /**
         * Swapping o1 and o2 inverts the result, so the largest age sorts first.
         */
        override fun compare(o1: NewsFeed, o2: NewsFeed): Int {
            val now = System.currentTimeMillis()
            val s1 = now - o2.rawDeliveredTime.parseDate()!!.time
            val s2 = now - o1.rawDeliveredTime.parseDate()!!.time
            return compareValues(s1, s2)
        }
    }

    class SourceNameComparator(
        private val comparator: Comparator<String>,
        private val sortSelection: SortSelection,
    ) : Comparator<NewsFeed> {
        /**
         * The same field is taken from both items, with null program, state, country or location
         * read as "".
         */
        override fun compare(o1: NewsFeed, o2: NewsFeed): Int {
            val s1 = when (sortSelection.sortOption) {
                SortOption.MEDIA_OUTLET -> o1.sourceName
                SortOption.SECTION_PROGRAM -> o1.program ?: ""
                SortOption.HEADLINE -> o1.headline
                SortOption.REGION -> o1.state ?: ""
                SortOption.MARKET -> o1.country ?: ""
                SortOption.LOCATION -> o1.location ?: ""
                else -> ""
            }
            val s2 = when (sortSelection.sortOption) {
                SortOption.MEDIA_OUTLET -> o2.sourceName
                SortOption.SECTION_PROGRAM -> o2.program ?: ""
                SortOption.HEADLINE -> o2.headline
                SortOption.REGION -> o2.state ?: ""
                SortOption.MARKET -> o2.country ?: ""
                SortOption.LOCATION -> o2.location ?: ""
                else -> ""
            }
            return comparator.compare(s1, s2)
        }
    }

    class PageNumberComparator : Comparator<NewsFeed> {
        override fun compare(o1: NewsFeed, o2: NewsFeed): Int {
            val s1 = o1.pageNum
            val s2 = o2.pageNum
            return compareValues(s1, s2)
        }
    }

    /**
     * Reversal by swapping arguments keeps equal page numbers in input order under the stable
     * sort.
     */
    class ReversePageNumberComparator : Comparator<NewsFeed> {
        override fun compare(o1: NewsFeed, o2: NewsFeed): Int {
            val s1 = o2.pageNum
            val s2 = o1.pageNum
            return compareValues(s1, s2)
        }
    }

    /**
     * Orders by the sentiment's id, lowest first; the reverse comparator below swaps the
     * arguments.
     */
    class SentimentComparator : Comparator<NewsFeed> {
        override fun compare(o1: NewsFeed, o2: NewsFeed): Int {
            val s1 = o1.sentiment.id
            val s2 = o2.sentiment.id
            return compareValues(s1, s2)
        }
    }

    class ReverseSentimentComparator : Comparator<NewsFeed> {
        override fun compare(o1: NewsFeed, o2: NewsFeed): Int {
            val s1 = o2.sentiment.id
            val s2 = o1.sentiment.id
            return compareValues(s1, s2)
        }
    }
}
