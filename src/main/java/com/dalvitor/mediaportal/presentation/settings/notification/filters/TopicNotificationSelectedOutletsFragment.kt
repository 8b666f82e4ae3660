/*
 * The screen lists the media outlets kept in the view model's notification filter settings. It
 * shows an empty-state layout when there are none, an add button that navigates to the add screen,
 * and a tap-to-remove flow. refreshOutletList copies the view model list into the adapter and
 * toggles the empty layout. A row tap calls back into the fragment through DismissCallback, which
 * shows a RemoveOutletSheet. Confirming removes the item by index from the view model list and
 * refreshes. A true value from the save-enabled LiveData clicks the add button and is then reset
 * to false.
 */
package com.dalvitor.mediaportal.presentation.settings.notification.filters

import android.annotation.SuppressLint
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
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.MediaOutlet
import app.base.BaseFragment
import app.notification.MediaOutletsDirections
import app.topics.TopicViewModel
import app.topics.ui.RemoveOutletSheet
import app.topiccreate.DismissCallback
import app.util.NavigationHelper
import app.util.makeGone
import app.util.makeVisible

class TopicNotificationSelectedOutletsFragment : BaseFragment(), DismissCallback {
    private val viewModel: TopicViewModel by activityViewModels { viewModelFactory }
    /**
     * The sheet field is only assigned once this becomes true, so it guards the dismiss call on
     * the lateinit sheet.
     */
    private var isRemoveDialogShown = false
    private lateinit var mediaOutletAdapter: MediaOutletAdapter
    private lateinit var mediaOutletRemoveBottomSheetDialog: RemoveOutletSheet

    override val layoutId: Int = R.layout.fragment_create_topic_filter_media_outlet_list

    private fun showEmptyState() {
        // Only the texts and image are filled here, and refreshOutletList decides whether the
        // empty layout is visible.
        requireView().findViewById<ImageView>(R.id.emptyImageView)
            .setImageResource(R.drawable.ic_empty_media_outlets)
        requireView().findViewById<TextView>(R.id.emptyTitleTextView).text =
            resources.getString(R.string.no_media_outlet)
        requireView().findViewById<TextView>(R.id.emptyMessageTextView).text =
            resources.getString(R.string.add_media_outlet_message)
    }

    private fun setupRecyclerView() {
        // The adapter starts with its own empty list, which replaceItems refills from the view
        // model.
        mediaOutletAdapter = MediaOutletAdapter(viewModel, ArrayList(), this)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)

        recyclerView.adapter = mediaOutletAdapter
        recyclerView.itemAnimator = null
        refreshOutletList()
    }

    private fun setupAddButton() {
        val fab = requireView().findViewById<FloatingActionButton>(R.id.addFab)
        fab.setOnClickListener {
            onAddClicked()
        }
    }

    private fun onAddClicked() {
        val direction = MediaOutletsDirections.toAddMediaOutlets()
        NavigationHelper.navigate(findNavController(), direction)
    }

    private fun refreshOutletList() {
        // A null list is treated as empty, which shows the empty layout.
        val mediaOutlets = viewModel.notificationSettings.filters.mediaOutlets ?: ArrayList()
        mediaOutletAdapter.replaceItems(mediaOutlets)
        val emptyLayout = requireView().findViewById<ConstraintLayout>(R.id.emptyLayout)
        if (mediaOutlets.isNotEmpty()) {
            emptyLayout.makeGone()
        } else {
            emptyLayout.makeVisible()
        }
    }

    override fun onDismiss(onRemoveResponse: () -> Unit) {
        // Any earlier sheet is dismissed before a new one replaces it, so this fragment does not
        // stack two removal sheets.
        if (isRemoveDialogShown)
            mediaOutletRemoveBottomSheetDialog.dismiss()
        // The confirm action comes from the row that was tapped and carries that row's removal.
        mediaOutletRemoveBottomSheetDialog = RemoveOutletSheet().setOnConfirmAction(onRemoveResponse)
        mediaOutletRemoveBottomSheetDialog.show(requireActivity().supportFragmentManager, "MediaOutletRemoveBottomSheetDialog")
        isRemoveDialogShown = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showEmptyState()
        setupRecyclerView()
        setupAddButton()
        viewModel.getSaveEnabled()?.observe(viewLifecycleOwner) {
            // Only a true value acts, and resetting to false makes the next emission a no-op
            // instead of a repeated click.
            if (it) {
                requireView().findViewById<FloatingActionButton>(R.id.addFab)
                    .performClick()
                viewModel.getSaveEnabled()?.value = false
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * It is an inner class so row confirmations can call the fragment's refreshOutletList.
     */
    inner class MediaOutletAdapter(
        private val viewModel: TopicViewModel,
        private val selectedMediaOutlets: MutableList<MediaOutlet>,
        private val onMediaOutletAddedListItemSelectedListener: DismissCallback
    ) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @SuppressLint("NotifyDataSetChanged")
        fun replaceItems(mediaOutlets: List<MediaOutlet>) {
            // The adapter's list is cleared and refilled as a copy, and notifyDataSetChanged
            // rebinds every row.
            selectedMediaOutlets.clear()
            selectedMediaOutlets.addAll(mediaOutlets)
            notifyDataSetChanged()
        }

        override fun getItemCount() = selectedMediaOutlets.size
        /**
         * Every holder made by onCreateViewHolder is a MediaOutletViewHolder, so the cast matches.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as MediaOutletViewHolder).bind(selectedMediaOutlets[position], position)
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_topic_share_user, parent, false)
            return MediaOutletViewHolder(view)
        }

        inner class MediaOutletViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            @SuppressLint("NotifyDataSetChanged")
            fun bind(mediaOutlet: MediaOutlet?, position: Int) {
                itemView.findViewById<TextView>(R.id.titleTextView).text =
                    mediaOutlet?.name?.trim()
                // The shared row layout's subtitle is hidden, so only the trimmed outlet name
                // shows.
                itemView.findViewById<TextView>(R.id.subTitleTextView).makeGone()
                itemView.setOnClickListener { _ ->
                    onMediaOutletAddedListItemSelectedListener.onDismiss {
                        // The position is captured at bind time and checked against the adapter
                        // list size. For example, with 3 outlets, confirming on position 2 removes
                        // index 2 from the view model list, and the refresh leaves 2 rows.
                        if (selectedMediaOutlets.size > position) {
                            viewModel.notificationSettings.filters.mediaOutlets.removeAt(position)
                            refreshOutletList()
                        }
                    }
                }

            }
        }
    }
}
