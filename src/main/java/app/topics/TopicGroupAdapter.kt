/*
 * Lists a fixed set of topic groups, each row showing the group name and a pluralized count of
 * that group's entries taken from TopicProvider. Tapping a row reports the group id to
 * TopicGroupSelectListener, and the adapter itself never changes or reorders the list.
 */
package app.topics

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.TopicGroup

class TopicGroupAdapter(
    private val topicGroups: List<TopicGroup>,
    private val onTopicItemDisplayListener : TopicProvider,
    private val onTopicGroupSelectListener : TopicGroupSelectListener
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class TopicGroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind() {
            // A holder no longer tied to a position returns at once and keeps whatever it last
            // showed.
            if (bindingAdapterPosition == RecyclerView.NO_POSITION) return
            val topicGroup = topicGroups[bindingAdapterPosition]
            itemView.findViewById<TextView>(R.id.group_title).text =
                topicGroup.name

            // getSubTopics runs twice with only the id, so the default empty search text applies;
            // the first size picks the plural form and the second fills in the number, e.g. 3
            // entries print 3 in the matching form.
            itemView.findViewById<TextView>(R.id.tvSubtitle).text =
                itemView.context.resources.getQuantityString(
                    R.plurals.selected_topics, onTopicItemDisplayListener.getSubTopics(topicGroup.id).size,
                    onTopicItemDisplayListener.getSubTopics(topicGroup.id).size
                )

            // A new listener is set on every bind and captures this row's group id.
            itemView.setOnClickListener {
                onTopicGroupSelectListener.onTopicGroupSelected(topicGroup.id)
            }
        }
    }

    /**
     * The list is never modified by this adapter, so the count stays fixed.
     */
    override fun getItemCount() = topicGroups.count()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_select_topic_group, parent, false)
        return TopicGroupViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as TopicGroupViewHolder).bind()
    }
}
