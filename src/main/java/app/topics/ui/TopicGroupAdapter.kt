/*
 * Feeds a RecyclerView with one row per key of a map from group name to topics, and each row shows
 * only the group name. The map is replaced wholesale through setTopicGroups, which redraws every
 * row.
 */
package app.topics.ui

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.Topic

class TopicGroupAdapter(
    private var topicGroupsMap: Map<String, List<Topic>>,
    private val allTopicsFilterSelected: List<Topic>? = null,
    private val onTopicSelect: app.listeners.OnTopicSelectListener? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    private var filteredTopics: List<Topic> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicGroupViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_topic_group, parent, false)
        return TopicGroupViewHolder(view)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setTopicGroups(topicGroupsMap: Map<String, List<Topic>>) {
        this.topicGroupsMap = topicGroupsMap
        notifyDataSetChanged()
    }

    /**
     * Counts the map's keys, so an empty map shows no rows.
     */
    override fun getItemCount() = topicGroupsMap.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The position indexes the keys in the map's iteration order, walking them on each bind.
        // For example, with keys News then Sports, position 1 shows Sports.
        val key = topicGroupsMap.keys.elementAt(position)
        // A row whose key maps to no list is left as it was last bound.
        val topics = topicGroupsMap[key] ?: return
        (holder as TopicGroupViewHolder).bind(key, topics)
    }


    inner class TopicGroupViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView) {

        fun bind(topicGroupName: String, topics: List<Topic>) = with(itemView) {
            findViewById<TextView>(R.id.txtItemGroupName).text = topicGroupName
        }
    }

}
