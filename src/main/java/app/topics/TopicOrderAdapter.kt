/*
 * Shows one flat, mutable list of TopicOrderData in which group rows and topic rows share a layout
 * and view holder, with a selection mode for topic rows. Selection lives in a map keyed by each id
 * as a string and is written only through the row checkbox listener, so a row click in selection
 * mode works by clicking that checkbox. Outside selection mode a group row reports clicks through
 * TopicSelectListener, while the first topic click marks the topic via TopicListDisplay and sets
 * the changed latch, which blocks further topic clicks until setChanged(false). removeTopics,
 * replaceTopicOrder and setSelectionMode change state and then rebind every row, which also
 * recomputes the position-based backgrounds.
 */
package app.topics

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.domain.models.TopicOrderData

import app.util.pxToDp
import app.util.formatCount
import app.util.setVisibleOrGone

class TopicOrderAdapter(
    val topicOrder: MutableList<TopicOrderData>,
    private val topicListDisplay: TopicListDisplay,
    private val selectTopicListener: TopicSelectListener,
    private val onItemListener: TopicItemListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object

    /**
     * Receives group-row clicks and the first topic-row click made outside selection mode.
     */
    interface TopicSelectListener {
        fun onTopicClick(topic: TopicOrderData)
        fun onTopicChecked(topicId : Int)
    }

    /**
     * When true, topic rows show checkboxes and route clicks to them, and group rows hide the
     * new-feed badge and stop taking clicks.
     */
    private var selectionMode: Boolean = false
    /**
     * Latch set after the first topic click outside selection mode; while it is true such clicks
     * are ignored until a caller resets it with setChanged.
     */
    private var changed: Boolean = false
    private var _selectedTopics: MutableMap<String, TopicOrderData> = mutableMapOf()
    /**
     * The same map object exposed read-only, so it reflects every later change made to
     * _selectedTopics.
     */
    val selectedTopics: Map<String, TopicOrderData> = _selectedTopics

    private fun selectTopic(topicOrderData: TopicOrderData) {
        // Selecting an id already present keeps the entry stored first.
        if (!isSelected(topicOrderData)) {
            _selectedTopics[topicOrderData.id.toString()] = topicOrderData
        }
    }

    private fun isSelected(topicOrderData: TopicOrderData?): Boolean =
        selectedTopics.containsKey(topicOrderData?.id.toString())

    private fun clearSelection() {
        _selectedTopics.clear()
    }

    /**
     * Picks the row background by position so the rows read as one block: with three rows,
     * position 0 gets the top drawable, 2 the bottom one and 1 the flat one.
     */
    private fun updateItemBackground(holder: View, position: Int) {
        // A single row is both first and last, so this case is tested before the position cases
        // and gets the fully rounded drawable.
        if (itemCount == 1) {
            holder.findViewById<ConstraintLayout>(R.id.group_head)
                .setBackgroundResource(R.drawable.bg_ripple_white_radius)
        } else {
            if (position == 0) {
                holder.findViewById<ConstraintLayout>(R.id.group_head)
                    .setBackgroundResource(R.drawable.bg_ripples_top_radius)
            } else if (position == itemCount - 1) {
                holder.findViewById<ConstraintLayout>(R.id.group_head)
                    .setBackgroundResource(R.drawable.bg_ripples_bottom_radius)
            } else {
                holder.findViewById<ConstraintLayout>(R.id.group_head)
                    .setBackgroundResource(R.drawable.bg_ripples_while_flat)
            }
        }
    }

    inner class TopicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind() {
            if (bindingAdapterPosition == RecyclerView.NO_POSITION) return

            val topic = topicOrder[bindingAdapterPosition]
            itemView.findViewById<TextView>(R.id.topic_name).text = topic.label
            // Each branch sets the checkbox, icon, subtitle and badge itself, because a recycled
            // view may last have shown the other row kind.
            if (topic.isTopicGroup()) {

                // Keeps left, top and right padding and replaces only the bottom with pxToDp of
                // 11.
                itemView.setPadding(
                    itemView.paddingLeft,
                    itemView.paddingTop,
                    itemView.paddingRight,
                    pxToDp(itemView.context, 11f)
                )
                itemView.findViewById<CheckBox>(R.id.checkBox).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.ic_topic).setImageResource(
                    R.drawable.ic_topic_group
                )
                itemView.findViewById<TextView>(R.id.tvSubtitle).visibility = View.VISIBLE
                // The first count chooses the plural form and the second fills the number in, so
                // countSelectedInGroup runs twice per bind.
                itemView.findViewById<TextView>(R.id.tvSubtitle).text =
                    itemView.context.resources.getQuantityString(
                        R.plurals.selected_topics, topicListDisplay.countSelectedInGroup(topic.id),
                        topicListDisplay.countSelectedInGroup(topic.id)
                    )
                // The badge shows only for a positive count and only outside selection mode;
                // formatCount renders the number.
                val newFeedCount = topicListDisplay.getNewFeedCountForGroup(topic.id).toLong()
                if (newFeedCount > 0) {
                    itemView.findViewById<TextView>(R.id.tvNewFeeds).visibility =
                        if (!selectionMode) View.VISIBLE else View.GONE
                    itemView.findViewById<TextView>(R.id.tvNewFeeds).text =
                        newFeedCount.formatCount()
                } else {
                    itemView.findViewById<TextView>(R.id.tvNewFeeds).visibility = View.GONE
                }
                if (!selectionMode) {
                    itemView.setOnClickListener {
                        selectTopicListener.onTopicClick(
                            topic
                        )
                    }
                } else {
                    // In selection mode group rows stop taking clicks, leaving only topic rows
                    // selectable.
                    itemView.isClickable = false
                }

            } else {
                itemView.findViewById<TextView>(R.id.tvSubtitle).visibility = View.GONE
                itemView.findViewById<CheckBox>(R.id.checkBox)
                    .setVisibleOrGone(selectionMode)
                itemView.findViewById<ImageView>(R.id.ic_topic).setImageResource(
                    R.drawable.ic_add_item_to_topic
                )
                val newFeedCount = topicListDisplay.getNewFeedCountForTopic(topic.id).toLong()
                if (newFeedCount > 0) {
                    itemView.findViewById<TextView>(R.id.tvNewFeeds).visibility =
                        if (!selectionMode) View.VISIBLE else View.GONE
                    itemView.findViewById<TextView>(R.id.tvNewFeeds).text =
                        newFeedCount.formatCount()
                } else {
                    itemView.findViewById<TextView>(R.id.tvNewFeeds).visibility = View.GONE
                }

                // The listener is attached before isChecked is restored below; that restore may
                // fire it, but it writes back the state already in the map, so the selection does
                // not change.
                itemView.findViewById<CheckBox>(R.id.checkBox)
                    .setOnCheckedChangeListener { buttonView, isChecked ->
                        // Update the selection status in the data model

                        if (bindingAdapterPosition != RecyclerView.NO_POSITION &&
                            bindingAdapterPosition < topicOrder.size) {
                            // The position is read when the box toggles rather than at bind time,
                            // and the guard above skips rows removed in the meantime.
                            updateSelection(
                                bindingAdapterPosition,
                                isChecked
                            ) // Pass position and selection state
                        }
                    }
                // The box shows this row's own selection, not the one a recycled row left behind.
                itemView.findViewById<CheckBox>(R.id.checkBox).isChecked = isSelected(topic)
                itemView.setOnClickListener {
                    if (selectionMode) {
                        // At most 10 topics can be selected at once
                        if (selectedCount >= 10 && !isSelected(topicOrder[bindingAdapterPosition])) {
                            // With 10 topics selected, clicking an unselected topic toggles
                            // nothing and calls onRefresh instead; a selected topic can still be
                            // clicked to deselect it.
                            onItemListener.onRefresh()
                        } else {
                            // Toggling goes through the checkbox so its change listener updates
                            // the map, and onItemClick runs after the map already reflects the
                            // click.
                            itemView.findViewById<CheckBox>(R.id.checkBox)
                                .performClick()
                            onItemListener.onItemClick(itemView, bindingAdapterPosition)
                        }
                    } else {
                        // Only the first click passes: it marks the topic, rebinds this row,
                        // reports the id, then sets the latch.
                        if(!isChanged()) {
                            topicListDisplay.markTopicSelected(topic.id)
                            notifyItemChanged(bindingAdapterPosition)
                            selectTopicListener.onTopicChecked(topic.id)
                            setChanged(true)
                        }
                    }
                }
            }
            // Runs for both row kinds, after the row content is set.
            updateItemBackground(itemView, bindingAdapterPosition)
        }
    }

    override fun getItemCount() = topicOrder.count()

    /**
     * Size of the selection map, which the 10-topic limit in the row click compares against.
     */
    val selectedCount get() = selectedTopics.size

    fun isChanged(): Boolean  = changed

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_groupt_topic, parent, false)
        return TopicViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as TopicViewHolder).bind()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun removeTopics(topics: List<Topic>) {
        val topicIDs = topics.map { it.topicId }
        // Matching entries are collected first and then removed in one call, comparing each entry
        // id with Topic.topicId.
        topicOrder.removeAll(topicOrder.filter { it.id in topicIDs })
        // Removing through the map's values view drops those map entries too, so selectedCount
        // stays in step with the list.
        _selectedTopics.values.removeAll { it.id in topicIDs }
        // A full rebind recomputes the backgrounds of rows that became first or last.
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun replaceTopicOrder(topicOrder: List<TopicOrderData>) {
        // Refills the existing list in place rather than swapping the reference, so the
        // constructor's list and the public property stay one object; the selection map is left as
        // it is.
        this.topicOrder.clear()
        this.topicOrder.addAll(topicOrder)
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setSelectionMode(enabled: Boolean) {
        if (selectionMode != enabled) {
            selectionMode = enabled
        }

        // Turning the mode off empties the selection before the rebind, so every checkbox comes
        // back unchecked; turning it on keeps any existing selection.
        if (!enabled) {
            clearSelection()
        }

        // Rebinds all rows so checkboxes, badges and group clickability follow the new mode.
        notifyDataSetChanged()
    }

    /**
     * Called from the checkbox listener; both branches check the map first, so a repeated call
     * with the same state leaves it unchanged.
     */
    private fun updateSelection(position: Int, isSelected: Boolean) {
        if (isSelected) {
            selectTopic(topicOrder[position])
        } else {
            deselectTopic(topicOrder[position])
        }
    }

    private fun deselectTopic(topicOrderData: TopicOrderData) {
        if (isSelected(topicOrderData)) {
            _selectedTopics.remove(topicOrderData.id.toString())
        }
    }

    /**
     * Pass false to let the next topic click outside selection mode go through again.
     */
    fun setChanged(changed: Boolean) {
        this.changed = changed
    }

}
