/*
 * RecyclerView adapter that shows news feed rows from one flat list, optionally grouped into
 * titled sections. setSections flattens a map of section name to items into that list and records
 * the title at each section's first position. onBindViewHolder passes that title and the section's
 * size to the view holder, which draws a header above that row. A row click reports only its
 * adapter position to the listener.
 */
package export

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.NewsFeed

class NewsFeedAdapter(
    private val items: MutableList<NewsFeed>,
    private var isShowSentimentsPermission: Boolean,
    private var isReadOnlySentiments: Boolean,
    private var isToShowNewsFeedImages: Boolean,
    private val onExportItemClickListener: OnExportItemClickListener
) : RecyclerView.Adapter<NewsFeedViewHolder>() {

    interface OnExportItemClickListener {
        fun onExportItemClick(position: Int)
    }

    /**
     * Keyed by section title and used to look up a section's item count for its header.
     */
    private var sections = mutableMapOf<String, List<NewsFeed>>()
    /**
     * Maps the flat-list index where each section starts to that section's title.
     */
    private var sectionTitles = mutableMapOf<Int, String>()

    override fun getItemCount() = items.size

    /**
     * Replacing the items also drops all section data, so no headers show after this call.
     */
    fun updateItems(newItems: List<NewsFeed>) {
        items.clear()
        sections.clear()
        sectionTitles.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun setSections(map: Map<String, List<NewsFeed>>) {
        items.clear()
        sections.clear()
        sectionTitles.clear()
        for (sec in map) {
            // The title is keyed at the list size before this section's items are added, which is
            // its first index. For example, sections A (3 items) and B (2 items) give keys 0→A and
            // 3→B.
            sectionTitles[items.size] = sec.key
            items.addAll(sec.value)
        }
        sections.putAll(map)
        notifyDataSetChanged()
    }

    fun getItems() = items

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = NewsFeedViewHolder.create(parent)

    override fun onBindViewHolder(holder: NewsFeedViewHolder, position: Int) {
        // For rows that start no section, the title lookup returns null, so both the header title
        // and the count passed on are null.
        holder.bind(
            item = items[position],
            showSentiment = isShowSentimentsPermission,
            readOnlySentiments = isReadOnlySentiments,
            isToShowNewsFeedImages = isToShowNewsFeedImages,
            isSectionShow = sectionTitles.containsKey(position),
            headerTitle = sectionTitles[position],
            sectionCount = sections[sectionTitles[position]]?.size
        )

        // A new listener is attached on every bind and captures the position bound at that moment.
        holder.itemView.findViewById<RelativeLayout>(
            R.id.itemLayout
        ).setOnClickListener { onItemClick(position, it) }
    }

    private fun onItemClick(position: Int, v: View) {
        val list: MutableList<NewsFeed> = mutableListOf()
        val keys = sections.keys.toMutableList()
        for (key in keys) {
            list.addAll(sections[key]!!)
        }
        onExportItemClickListener.onExportItemClick(position)
    }
}
