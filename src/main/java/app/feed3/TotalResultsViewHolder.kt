/*
 * Header row that shows the localized total result count above a feed list. bind parses the count
 * and hides the row first. For a positive count it picks a plural string by fragment type and
 * syndication flag, then swaps the raw digits for a grouped number. For zero or less it looks at
 * the number already shown in the row to decide visibility.
 */
package app.feed3

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.report3.BaseNewsFeedFragment.FragmentType
import app.util.inflate
import app.util.makeGone
import app.util.makeVisible
import com.dalvitor.mediaportal.R
import java.text.NumberFormat

class TotalResultsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val totalResultsTextView: AppCompatTextView =
        view.findViewById(R.id.totalResultsTextView)

    private val totalResultsLayout: LinearLayout =
        view.findViewById(R.id.totalResultsLinearLayout)


    fun bind(
        context: Context,
        totalItemCount: String,
        childFragment: FragmentType? = null,
        isSyndicationOff: Boolean
    ) {
        // A non-numeric string throws NumberFormatException here, before any view changes.
        val count = totalItemCount.toInt()
        totalResultsLayout.makeGone()
        if (count > 0) {
            totalResultsLayout.makeVisible()

            // Uses the default locale's grouping, e.g. 12345 becomes "12,345" in a US locale.
            val formattedNumber = NumberFormat.getIntegerInstance().format(count)
            totalResultsTextView.text = formatCountText(
                context,
                childFragment,
                isSyndicationOff,
                count,
                formattedNumber
            )
        } else {
            // Reads the first run of digits from the text the row already shows from an earlier
            // bind.
            val existingCount = extractDigits(totalResultsTextView.text.toString())
            if (existingCount.isNotEmpty()) {
                if (existingCount.toInt() > 1 && totalItemCount.toInt() > 1) {
                    totalResultsLayout.makeVisible()
                } else {
                    totalResultsLayout.makeGone()
                }
            } else {
                totalResultsLayout.makeGone()
            }
        }
    }

    private fun formatCountText(
        context: Context,
        childFragment: FragmentType?,
        isSyndicationOff: Boolean,
        count: Int,
        formattedNumber: String
    ): String {
        // Feed-list and topic-feed screens use the feeds plurals, split by the syndication flag;
        // any other type, including null, uses the generic total_count plurals.
        val quantityString = when (childFragment) {
            FragmentType.FEED_LIST_FRAGMENT, FragmentType.TOPIC_FEEDS_FRAGMENT ->
                if (isSyndicationOff) {
                    context.resources.getQuantityString(
                        R.plurals.total_count_feeds_syndication_off,
                        count,
                        count
                    )
                } else {
                    context.resources.getQuantityString(R.plurals.total_count_feeds, count, count)
                }

            else -> context.resources.getQuantityString(R.plurals.total_count, count, count)
        }
        // The plural is formatted with the raw count, and its digits are then replaced by the
        // grouped form, e.g. "1234 results" becomes "1,234 results". Every occurrence of those
        // digits in the string is replaced.
        return quantityString.replace(count.toString(), formattedNumber)
    }

    companion object {
        fun create(parent: ViewGroup): TotalResultsViewHolder {
            return TotalResultsViewHolder(parent.inflate(R.layout.row_header))
        }
    }

    /**
     * Returns only the first contiguous digit run, e.g. "Showing 1,234 results" gives "1" because
     * the comma ends the run, and "abc", null or empty gives "".
     */
    fun extractDigits(str: String?): String {
        if (str.isNullOrEmpty()) return ""
        val numberStr = StringBuilder()
        var found = false
        for (c in str.toCharArray()) {
            if (Character.isDigit(c)) {
                numberStr.append(c)
                found = true
            } else if (found) {
                break
            }
        }
        return numberStr.toString()
    }

}
