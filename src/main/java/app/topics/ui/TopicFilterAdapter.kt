/*
 * Lists topic entries as plain rows or group rows, and each group row hosts a nested list driven
 * by a child instance of this adapter over that group's sub-topics. Each item's isTopicGroup
 * result picks a layout id, which also serves as the view type, and both onCreateViewHolder and
 * onBindViewHolder switch on it. Tapping a plain row reports its id to the selection listener and
 * redraws that row, whose tick follows isTopicSelected.
 */
package app.topics.ui

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.listeners.OnTopicSelectListener
import app.topics.TopicProvider
import app.util.dpToPxSystem
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.TopicOrderData

class TopicFilterAdapter(private var topicOrder: List<TopicOrderData> = arrayListOf(),
                         private val onTopicItemDisplayListener: TopicProvider,
                         private val onTopicSelectListener: OnTopicSelectListener,
                         private val addTopMargin: Boolean = true) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val selectedTopics = mutableListOf<TopicOrderData>()
    /**
     * Passed to the provider when a group row loads its sub-topics.
     */
    private var searchText = ""


    @SuppressLint("NotifyDataSetChanged")
    fun updateFilter(topicOrder: List<TopicOrderData>, searchText: String = "") {
        this.topicOrder = topicOrder
        this.searchText = searchText
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        return topicOrder.count()
    }

    override fun getItemViewType(position: Int): Int {
        val item = topicOrder[position]

        // Returning a layout id lets onCreateViewHolder inflate viewType directly.
        return if (item.isTopicGroup()) R.layout.row_topic_group_filter else R.layout.row_topic_filter
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        when (getItemViewType(position)) {
            R.layout.row_topic_group_filter ->
                (holder as GroupViewHolder).bind(topicOrder[position])
            R.layout.row_topic_filter ->
                (holder as TopicViewHolder).bind(topicOrder[position])
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)

        return when (viewType) {
            R.layout.row_topic_filter -> {
                val view = inflater.inflate(
                    viewType,
                    parent,
                    false
                )
                TopicViewHolder(
                    view
                )
            }

            R.layout.row_topic_group_filter -> {
                val view = inflater.inflate(
                    viewType,
                    parent,
                    false
                )
                GroupViewHolder(
                    view
                )
            }
            else -> throw IllegalArgumentException("unknown view type $viewType")
        }
    }


    inner class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("NotifyDataSetChanged")
        fun bind(topicOrderData: TopicOrderData) {

            itemView.findViewById<TextView>(R.id.topicGroupTitle).apply {
                text = topicOrderData.label
            }

            // Each bind asks the provider again and builds a fresh child adapter, so the group's
            // contents follow the latest searchText.
            val subTopics = onTopicItemDisplayListener.getSubTopics(topicOrderData.id, searchText)

            // The child gets addTopMargin false, which its topic rows use to switch to a 1dp
            // bottom-only margin.
            val adapter = TopicFilterAdapter(
                subTopics.toMutableList(),
                onTopicItemDisplayListener,
                onTopicSelectListener,
                false
            )
            itemView.findViewById<RecyclerView>(R.id.topicGroupList).apply {
                this.adapter = adapter
            }

        }
    }

    inner class TopicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("NotifyDataSetChanged")
        fun bind(topicOrderData: TopicOrderData) {
            itemView.findViewById<AppCompatTextView>(R.id.topicFilterLabel).apply {
                text = topicOrderData.label
            }

            if (!addTopMargin) {
                // Sets every margin to zero except a 1dp bottom gap between nested sub-topic rows.
                // The row must have MarginLayoutParams or the cast throws.
                val customMargins = 1.dpToPxSystem().toInt()

                val layoutParams = itemView.layoutParams as ViewGroup.MarginLayoutParams

                layoutParams.setMargins(0, 0, 0, customMargins)
            }

            itemView.findViewById<AppCompatImageView>(R.id.filterOptionTick).apply {
                visibility = if (onTopicSelectListener.isTopicSelected(topicOrderData.id)) View.VISIBLE else View.GONE
            }

            itemView.setOnClickListener {
                // -1 means the holder is no longer tied to an adapter position, for example while
                // it is being removed, so the tap is ignored.
                if (bindingAdapterPosition == -1) return@setOnClickListener

                // Reads the item at the current position rather than the bound argument, so the id
                // still matches the list after any shifts.
                val data = topicOrder[bindingAdapterPosition]

                onTopicSelectListener.onTopicSelected(data.id)
                // Only this row is bound again, so its tick is recomputed from isTopicSelected;
                // other rows keep their ticks until they are bound again.
                notifyItemChanged(bindingAdapterPosition)
            }
        }

    }
}
