/*
 * Shows a list of topic rows in a RecyclerView, where each item becomes either a group row or a
 * single-topic row depending on isTopicGroup. A group row asks the TopicProvider for its
 * sub-topics and fills a nested RecyclerView with a new adapter of this same class. That adapter
 * gets the same three listeners and addTopMargin set to false, so nesting goes as deep as the
 * data. A single-topic row shows a switch whose state comes from the notification listener, and
 * each click sends the topic id and the checked state to the select listener.
 */
package topics.ui

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listeners.OnTopicNotificationDisplayListener
import app.listeners.OnTopicSelectListener
import app.topics.TopicProvider
import app.util.dpToPxSystem
import com.google.android.material.switchmaterial.SwitchMaterial
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.TopicOrderData

class TopicOrderAdapter(
    private var topicOrder: List<TopicOrderData> = ArrayList(),
    private val topicNotificationDisplayListener: OnTopicNotificationDisplayListener,
    private val topicItemDisplayListener: TopicProvider,
    private val topicSelectListener: OnTopicSelectListener,
    private val addTopMargin: Boolean = true,

) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class TopicGroupsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(topicOrderData: TopicOrderData) {
            // Setting label
            itemView.findViewById<TextView>(R.id.tvGroupTopicNotificationsLabel).text =
                    topicOrderData.label

            // Each bind builds a fresh child adapter from this group's sub-topics, replacing
            // whatever nested adapter the recycled row held before.
            val list = topicItemDisplayListener.getSubTopics(
                topicOrderData.id
            ).toMutableList()


            val adapter = TopicOrderAdapter(
                topicOrder = list,
                topicNotificationDisplayListener = topicNotificationDisplayListener,
                topicItemDisplayListener = topicItemDisplayListener,
                topicSelectListener = topicSelectListener,
                addTopMargin = false
            )
            itemView.findViewById<RecyclerView>(R.id.rvTopicGroupPushNotificationItems)
                .adapter = adapter
        }
    }

    inner class TopicItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private fun onSwitchClick(
            holder: TopicItemViewHolder,
            adapter: TopicOrderAdapter,
            view: View
        ) {
            // A holder reports NO_POSITION when it has no current position in this adapter, and
            // the click is then dropped rather than indexing topicOrder with it. The switch has
            // already toggled when onClick runs, so isChecked holds the new state.
            if (holder.bindingAdapterPosition != RecyclerView.NO_POSITION)
                adapter.topicSelectListener.onTopicSelected(
                    adapter.topicOrder[holder.bindingAdapterPosition].id,
                    holder.itemView.findViewById<SwitchMaterial>(R.id.switchPushNotification).isChecked
                )
        }

        fun bind(topicOrderData: TopicOrderData) {
            // Setting label
            itemView.findViewById<TextView>(R.id.tvPushNotificationLabel).text =
                    topicOrderData.label

            //Toggling switch
            itemView.findViewById<SwitchMaterial>(R.id.switchPushNotification).isChecked =
                    topicNotificationDisplayListener.isNotificationEnabled(topicOrderData.id)

            // Nested rows get only a 1dp bottom margin, which replaces all margins from the
            // layout. The row's layout params must be MarginLayoutParams, or the cast on the next
            // line throws.
            if (!addTopMargin) {

                val params = itemView.layoutParams as ViewGroup.MarginLayoutParams
                params.setMargins(0, 0, 0, 1.dpToPxSystem().toInt())
            }


            //Registering switch click listener
            itemView.findViewById<SwitchMaterial>(R.id.switchPushNotification)
                .setOnClickListener { view -> onSwitchClick(this, this@TopicOrderAdapter, view) }
        }
    }

    @Override
    override fun getItemViewType(position: Int): Int {
        // The layout resource id doubles as the view type, so onCreateViewHolder can inflate it
        // directly; for example, a group item yields row_topic_group_push_notifications.
        return when (topicOrder[position].isTopicGroup()) {
            true -> R.layout.row_topic_group_push_notifications
            else -> R.layout.row_topic_push_notification

        }
    }

    @Override
    override fun getItemCount(): Int {
        return topicOrder.size
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateItems(topicOrder: List<TopicOrderData>) {
        // This stores the given list reference and rebinds every row, with no per-item diff.
        this.topicOrder = topicOrder
        this.notifyDataSetChanged()
    }

    @Override
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            R.layout.row_topic_group_push_notifications -> {
                val view = inflater.inflate(viewType, parent, false)
                TopicGroupsViewHolder(view)
            }

            R.layout.row_topic_push_notification -> {
                val view = inflater.inflate(viewType, parent, false)
                TopicItemViewHolder(view)
            }

            else -> throw IllegalArgumentException("Unknown view type $viewType")
        }
    }

    @Override
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type is recomputed from the position, which matches the holder that
        // onCreateViewHolder made for that type, so the cast below holds.
        when (getItemViewType(position)) {
            R.layout.row_topic_group_push_notifications -> {
                val assignHolder = holder as TopicGroupsViewHolder
                assignHolder.bind(topicOrder[position])
            }

            R.layout.row_topic_push_notification -> {
                val assignHolder = holder as TopicItemViewHolder
                assignHolder.bind(topicOrder[position])
            }
        }
    }

}
