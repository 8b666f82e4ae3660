/*
 * Shows every media type from the shared TopicViewModel as a tappable row and lets the user toggle
 * which ones the notification filter keeps. The fragment hands the adapter the view model's own
 * mutable mediaTypes list, so each tap adds or removes the item in that list directly rather than
 * in a copy. After a toggle the adapter redraws all rows, and each row's bind shows or hides its
 * tick by checking whether its item is in that same list.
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
import com.dalvitor.mediaportal.domain.models.MediaType
import kotlinx.android.synthetic.main.fragment_topic_create_filter_media_type.*
import kotlinx.android.synthetic.main.row_filter.view.*
import app.topics.TopicViewModel
import app.util.makeInvisible
import app.util.makeVisible

class TopicNotificationFiltersMediaTypesFragment() : BaseFragment() {

    private lateinit var selectMediaTypeFilterRvAdapter: MediaTypesAdapter

    override val layoutId: Int = R.layout.fragment_topic_create_filter_media_type

    /**
     * Needs the inflated view, so it is only called from onViewCreated. The adapter gets the full
     * list for its rows and the selected list by reference for its ticks.
     */
    private fun setUpRecyclerView() {
        val selected = filterViewModel.notificationSettings.filters.mediaTypes
        selectMediaTypeFilterRvAdapter =
            MediaTypesAdapter(filterViewModel.getAllMediaTypes(), selected)
        filter_recycler_view.adapter = selectMediaTypeFilterRvAdapter
    }

    /**
     * Scoped to the activity, so sibling filter screens share this instance and its
     * notificationSettings.
     */
    private val filterViewModel: TopicViewModel by activityViewModels { viewModelFactory }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpRecyclerView()
    }

    class MediaTypesAdapter(
        val mediaTypes: List<MediaType>,
        var selectedMediaTypes: MutableList<MediaType>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int = mediaTypes.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as MediaTypeViewHolder).bind(mediaTypes[position])
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val inflater: LayoutInflater = LayoutInflater.from(parent.context)
            return MediaTypeViewHolder(inflater.inflate(R.layout.row_filter, parent, false))
        }

        @SuppressLint("NotifyDataSetChanged")
        inner class MediaTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            init {
                // Set once per holder, not on every bind, so the item is looked up by its position
                // at click time instead of being captured when the listener is created.
                itemView.setOnClickListener { toggleSelection(this, this@MediaTypesAdapter, it) }
            }

            private fun toggleSelection(
                parent: MediaTypeViewHolder,
                adapter: MediaTypesAdapter,
                v: View?
            ) {
                val position = parent.bindingAdapterPosition
                // NO_POSITION comes back when the holder is not tied to an adapter item, for
                // example during a pending update, and the tap is then ignored.
                if (position != RecyclerView.NO_POSITION) {
                    if (selectedMediaTypes.contains(adapter.mediaTypes[position]))
                        selectedMediaTypes.remove(adapter.mediaTypes[position])
                    else
                        selectedMediaTypes.add(adapter.mediaTypes[position])
                    // Makes every visible row run bind again and pick up the new tick state, even
                    // though only the tapped row changed.
                    adapter.notifyDataSetChanged()
                }
            }

            fun bind(item: MediaType) {
                // item.type is used as a string resource id.
                itemView.filter_option_title.text = itemView.context.resources.getString(item.type)
                if (selectedMediaTypes.contains(item))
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
