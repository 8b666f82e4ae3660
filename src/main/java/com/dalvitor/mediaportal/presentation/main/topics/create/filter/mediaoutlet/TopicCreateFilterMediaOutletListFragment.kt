/*
 * Lists the outlets chosen for the topic filter and lets the user add or remove them. The list is
 * read from the activity-scoped TopicViewModel whenever the filter mode emits. It is copied into
 * the adapter, and an empty-state layout is shown when there is nothing to list. Tapping a row
 * goes through onDismiss, which shows a confirmation sheet. Confirming removes that row from the
 * adapter's copy and writes the remaining outlets back to the view model for the current filter
 * mode.
 */
package com.dalvitor.mediaportal.presentation.main.topics.create.filter.mediaoutlet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import app.topiccreate.DismissCallback
import app.topics.TopicViewModel
import app.topics.ui.RemoveOutletSheet
import app.util.makeGone
import app.util.makeVisible
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.MediaOutlet

class TopicCreateFilterMediaOutletListFragment :
    BaseFragment(), DismissCallback {

    /**
     * Scoped to the activity, so other fragments of the same activity that request it this way
     * share the same selection and flags.
     */
    private val viewModel by activityViewModels<TopicViewModel> { viewModelFactory }
    lateinit var mediaOutletAdapter: MediaOutletAdapter
    lateinit var mediaOutletRemoveBottomSheetDialog: RemoveOutletSheet
    /**
     * Guards the dismiss call in onDismiss: the lateinit sheet field stays unset until the first
     * sheet is shown, and reading it before then would throw.
     */
    private var removeSheetShown = false

    override val layoutId: Int get() = R.layout.fragment_create_topic_filter_media_outlet_list


    /**
     * Copies the current selection into the adapter, then toggles the empty layout: 0 outlets
     * shows it and 2 outlets hide it.
     */
    private fun updateEmptyState() {
        val mediaOutletList = viewModel.selectedOutlets
        mediaOutletAdapter.setItems(mediaOutletList)
        if (mediaOutletList.isNotEmpty()) {
            requireView().findViewById<ConstraintLayout>(R.id.emptyLayout).makeGone()
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.emptyLayout).makeVisible()
        }
    }


    private fun onAddClick(view: View) {
        findNavController().navigate(R.id.action_nav_add_media_out_let)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.emptyTitleTextView).text =
            resources.getString(R.string.no_media_outlet)
        requireView().findViewById<TextView>(R.id.emptyMessageTextView).text =
            resources.getString(R.string.add_media_outlet_message)
        requireView().findViewById<ImageView>(R.id.emptyImageView)
            .setImageResource(R.drawable.ic_empty_media_outlets)

        requireView().findViewById<FloatingActionButton>(R.id.addFab).setOnClickListener {
            onAddClick(it)
        }
        // The adapter gets its own new ArrayList and setItems refills it from the view model.
        // Removing a row edits this copy, not the view model's list, until updateSourceOutlets is
        // called with it.
        mediaOutletAdapter = MediaOutletAdapter(viewModel, arrayListOf<MediaOutlet>(), this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .setAdapter(mediaOutletAdapter)
        // Item animations are turned off; every refresh redraws all rows through
        // notifyDataSetChanged.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null

        // Each emission of the filter mode reloads the rows, including the value LiveData replays
        // when observation starts.
        viewModel.getFilterMode().observe(viewLifecycleOwner) { updateEmptyState() }
        // The other filter screen sets this flag to true before opening this list when no outlet
        // is selected, so an empty list jumps straight to the add screen through the FAB click.
        // Resetting it to false stops the jump from repeating when the observer is attached again.
        viewModel.getSaveEnabled()?.observe(viewLifecycleOwner) {
            if (it) {
                requireView().findViewById<FloatingActionButton>(R.id.addFab).performClick()
                viewModel.getSaveEnabled()?.value = false
            }
        }
    }

    inner class MediaOutletAdapter(
        private val viewModel: TopicViewModel,
        private val items: MutableList<MediaOutlet>?,
        private val onMediaOutletAddedListItemSelectedListener: DismissCallback
    ) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Clears and refills the list, then redraws every row; while items is null the count stays
         * 0.
         */
        fun setItems(topicsList: List<MediaOutlet>) {
            items?.clear()
            items?.addAll(topicsList)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return items?.size ?: 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as OutletViewHolder).bind(items?.get(position), position, itemCount)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_topic_share_user, parent, false)
            return OutletViewHolder(v)
        }


        inner class OutletViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * The position is captured when the row is bound and is used later by the remove
             * action. A null item leaves the title empty.
             */
            fun bind(item: MediaOutlet?, position: Int, total: Int) {
                itemView.findViewById<TextView>(R.id.titleTextView)
                    .setText(item?.name?.trimEnd()?.trimStart())
                itemView.findViewById<TextView>(R.id.subTitleTextView).makeGone()
                itemView.setOnClickListener { onRemoveClick(this@MediaOutletAdapter,position,this@TopicCreateFilterMediaOutletListFragment,it) }
            }

            // Asks for confirmation, then drops the row and hands the remaining outlets to the view model.
            private fun onRemoveClick(adapter:MediaOutletAdapter, position: Int, fragment: TopicCreateFilterMediaOutletListFragment, it: View) {
               // The removal runs only after the user confirms in the sheet. The size check skips
               // a position that no longer exists, and nothing is written back while the filter
               // mode has no value.
               adapter.onMediaOutletAddedListItemSelectedListener.onDismiss {
                    val items = adapter.items
                    if (items != null && items.size>position) {
                        items.removeAt(position)
                        fragment.viewModel.getFilterMode().value?.let {
                            adapter.viewModel.updateSourceOutlets(it, adapter.items)
                        }
                    }
                }
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }


    /**
     * Shows the remove confirmation sheet, dismissing the one shown before if any.
     */
    override fun onDismiss(onRemoveResponse: () -> Unit) {
        // Without an activity no sheet is shown, and the confirm action never runs.
        activity?.let { activity ->
            if (removeSheetShown) mediaOutletRemoveBottomSheetDialog.dismiss()

            mediaOutletRemoveBottomSheetDialog =
                RemoveOutletSheet().setOnConfirmAction(onRemoveResponse)
            mediaOutletRemoveBottomSheetDialog.show(
                activity.supportFragmentManager,
                "UserSharePermissionBottomSheetDialog"
            )

            removeSheetShown = true
        }
    }

}
