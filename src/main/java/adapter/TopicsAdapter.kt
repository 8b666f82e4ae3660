/*
 * Lists topics and topic groups in one recycler. Each group row nests another TopicsAdapter over
 * the group's sub-topics and passes on the same three collaborators, so groups nest as deep as the
 * provider's sub-topics go. Rows come from the constructor list or from updateItems. Every bind
 * asks the display listener afresh for a topic's notification state.
 */
package adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.topics.TopicProvider
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.TopicOrderData

/**
 * Receives the id of a tapped topic row; group rows never call it.
 */
interface OnTopicSelectListener {
    fun onTopicSelected(topicId: Int)
}

/**
 * Queried on each bind of a topic row; the summary is asked for only while hasEmailNotification is
 * true.
 */
interface OnTopicNotificationDisplayListener {
    fun hasEmailNotification(topicId: Int): Boolean
    fun emailNotificationSummary(topicId: Int): String
}

/**
 * The e-mail notification list: a topic row shows its name and, while its e-mail notification is on, its summary; a tap
 * selects the topic. A group row shows its label above its own topics (from [topicProvider]).
 */
class TopicsAdapter(
    private val onTopicSelectListener: OnTopicSelectListener,
    private val topicProvider: TopicProvider,
    private val onTopicNotificationDisplayListener: OnTopicNotificationDisplayListener,
    private var items: List<TopicOrderData> = emptyList()
) : RecyclerView.Adapter<TopicsAdapter.TopicViewHolder>() {

    /**
     * Rows are recycled between groups and topics, so both branches of bind set the summary and
     * sub-list visibility and the click listener; leaving one out would carry a previous row's
     * state over.
     */
    inner class TopicViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: TopicOrderData) {
            itemView.findViewById<TextView>(R.id.topicName).text = item.label
            val summary = itemView.findViewById<TextView>(R.id.notificationSummary)
            val subTopics = itemView.findViewById<RecyclerView>(R.id.subTopics)
            if (item.isTopicGroup()) {
                summary.visibility = View.GONE
                subTopics.visibility = View.VISIBLE
                // A new nested adapter is built on every bind, and the sub-topics are fetched from
                // the provider each time.
                subTopics.adapter = TopicsAdapter(onTopicSelectListener, topicProvider, onTopicNotificationDisplayListener,
                    topicProvider.getSubTopics(item.id))
                itemView.setOnClickListener(null)
            } else {
                subTopics.visibility = View.GONE
                summary.text = if (onTopicNotificationDisplayListener.hasEmailNotification(item.id))
                    onTopicNotificationDisplayListener.emailNotificationSummary(item.id) else ""
                // Hides the summary both when the notification is off and when the listener
                // returns an empty summary.
                summary.visibility = if (summary.text.isEmpty()) View.GONE else View.VISIBLE
                itemView.setOnClickListener { onTopicSelectListener.onTopicSelected(item.id) }
            }
        }
    }

    /**
     * Replaces the whole list and redraws every row, with no per-item diff.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateItems(items: List<TopicOrderData>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        TopicViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_topic_email_notification, parent, false))

    override fun onBindViewHolder(holder: TopicViewHolder, position: Int) = holder.bind(items[position])
}
