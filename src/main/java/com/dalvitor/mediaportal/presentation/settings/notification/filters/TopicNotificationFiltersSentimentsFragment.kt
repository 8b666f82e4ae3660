/*
 * Lists all sentiments from the shared TopicViewModel as rows with a tick and lets the user toggle
 * which ones the notification filter keeps. The adapter receives the view model's sentiments list
 * itself as a MutableList, so a tap edits the filter in place, with no separate save step here.
 * Each toggle triggers a full redraw, and bind decides each tick by checking whether the row's
 * sentiment is in that list.
 */
package com.dalvitor.mediaportal.presentation.settings.notification.filters

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.Sentiment
import kotlinx.android.synthetic.main.fragment_topic_filter_sentiment.*
import kotlinx.android.synthetic.main.row_filter.view.*
import app.topics.TopicViewModel
import app.util.makeInvisible
import app.util.makeVisible

class TopicNotificationFiltersSentimentsFragment() : BaseFragment() {

    override val layoutId: Int = R.layout.fragment_topic_filter_sentiment

    private lateinit var selectSentimentsRvAdapter: SentimentsAdapter

    /**
     * Called only from onViewCreated, because recyclerView comes from the inflated layout.
     */
    private fun setUpRecyclerView() {
        val selected = filterViewModel.notificationSettings.filters.sentiments
        selectSentimentsRvAdapter =
            SentimentsAdapter(filterViewModel.getAllSentiments(), selected)
        recyclerView.adapter = selectSentimentsRvAdapter
    }

    /**
     * Activity-scoped, so the selection made here is visible to other fragments that use the same
     * TopicViewModel.
     */
    private val filterViewModel: TopicViewModel by activityViewModels { viewModelFactory }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpRecyclerView()

    }

    class SentimentsAdapter(
        val sentiments: List<Sentiment>,
        var selectedSentiments: MutableList<Sentiment>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int = sentiments.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as SentimentViewHolder).bind(sentiments[position])
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val inflater: LayoutInflater = LayoutInflater.from(parent.context)
            return SentimentViewHolder(inflater.inflate(R.layout.row_filter, parent, false))
        }

        @SuppressLint("NotifyDataSetChanged")
        inner class SentimentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            init {
                // Set once in init. The row's position is read when the tap happens, since a
                // holder is reused for different sentiments.
                itemView.setOnClickListener { toggleSelection(this, this@SentimentsAdapter, it) }
            }

            private fun toggleSelection(
                parent: SentimentViewHolder,
                adapter: SentimentsAdapter,
                v: View?
            ) {
                val position = parent.bindingAdapterPosition
                // Skips taps on a holder that is not bound to an item right now, which would
                // otherwise index sentiments with -1.
                if (position != RecyclerView.NO_POSITION) {
                    // Membership uses the list's equality check: a tap removes the first equal
                    // entry or appends one. Tapping twice restores the list's contents, though not
                    // always their order.
                    if (selectedSentiments.contains(adapter.sentiments[position]))
                        selectedSentiments.remove(adapter.sentiments[position])
                    else
                        selectedSentiments.add(adapter.sentiments[position])
                    adapter.notifyDataSetChanged()
                }
            }

            fun bind(item: Sentiment) {
                // item.text is a string resource id resolved against the row's context.
                itemView.filter_option_title.text = itemView.context.getString(item.text)
                if (selectedSentiments.contains(item))
                    itemView.filter_option_tick.makeVisible()
                else
                    itemView.filter_option_tick.makeInvisible()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
