/*
 * Shows every media type from the activity-scoped TopicViewModel as a tick list the user can
 * toggle. When the view is created, the adapter receives the full list and the view model's
 * current selection, and copies that selection into its own working list. Taps change only that
 * working list. The list is written back to the view model in onDestroyView. Row click
 * subscriptions are held in the fragment's stopDisposables.
 */
package com.dalvitor.mediaportal.presentation.main.topics.create.filter

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.MediaType
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.disposables.CompositeDisposable
import app.topics.TopicViewModel
import app.util.makeInvisible
import app.util.makeVisible

class TopicCreateFilterMediaTypeFragment : BaseFragment() {
    override val layoutId = R.layout.fragment_topic_create_filter_media_type
    override val enabled = true

    /**
     * Being scoped to the activity, this view model is shared with other fragments of that
     * activity, so the saved selection outlives this fragment.
     */
    private val viewModel: TopicViewModel by activityViewModels { viewModelFactory }
    private var adapter: FilterAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpAdapter()
    }

    private fun setUpAdapter() {
        adapter = FilterAdapter(
            stopDisposables,
            viewModel.getAllMediaTypes(),
            viewModel.selectedMediaTypes
        )
        requireView().findViewById<RecyclerView>(R.id.filter_recycler_view).adapter = adapter
        // This seeds the working selection before any taps happen. If the view model has no
        // selection (null), the new adapter's list stays empty.
        adapter?.resetSelection()
    }

    override fun onDestroyView() {
        // Nothing is saved only when the adapter was never built. Otherwise the selection is
        // written back even if the user changed nothing.
        adapter?.selectedItems?.let {
            viewModel.setMediaTypes(it)
        }
        super.onDestroyView()
    }

    class FilterAdapter(
        val compositeDisposable: CompositeDisposable,
        val mediaType: List<MediaType>,
        private val selectedMediaType: List<MediaType>?
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * This is the working selection. It starts empty and grows in the order items are seeded
         * or tapped.
         */
        val selectedItems = mutableListOf<MediaType>()

        @SuppressLint("NotifyDataSetChanged")
        fun resetSelection() {
            // A null source keeps the current items. A non-null one fully replaces them.
            selectedMediaType?.let {
                selectedItems.clear()
                selectedItems.addAll(selectedMediaType)
            }
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return mediaType.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.row_filter, parent, false)
            return FilterViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as FilterViewHolder).bind(mediaType[position])
        }

        @SuppressLint("NotifyDataSetChanged")
        inner class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            init {
                // Toggles the clicked media type in the selection.
                compositeDisposable.add(
                    itemView.clicks()
                        .subscribe(
                            {
                                // While the holder has no bound position, bindingAdapterPosition
                                // is -1, so getOrNull gives null and the tap is ignored.
                                val category = mediaType.getOrNull(bindingAdapterPosition) ?: return@subscribe
                                if (selectedItems.contains(category)) {
                                    selectedItems.remove(category)
                                } else {
                                    selectedItems.add(category)
                                }
                                // Every row is rebound, not just this one, so every tick reflects
                                // the new selection.
                                notifyDataSetChanged()
                            },
                            {
                            }
                        )
                )
            }

            fun bind(item: MediaType) {
                itemView.findViewById<AppCompatTextView>(R.id.filter_option_title).apply {
                    // item.type is used as a string resource id.
                    text = itemView.context.resources.getString(item.type)
                }

                // Both branches are needed because holders are recycled and may still show the
                // previous item's tick state. Matching uses equals.
                if (selectedItems.contains(item)) {
                    itemView.findViewById<AppCompatImageView>(R.id.filter_option_tick).apply { makeVisible() }
                } else {
                    itemView.findViewById<AppCompatImageView>(R.id.filter_option_tick).apply { makeInvisible() }
                }
            }

        }
    }
}
