/*
 * Shows the media outlets picked for a filter and lets the user remove them. The list, visibility
 * state and removals all go through an outlet view model scoped to the activity, so other screens
 * under the same activity see the same selections. A one-shot back event and the add button both
 * navigate back. Removal goes through a confirmation sheet whose confirm action calls the view
 * model.
 */
package com.dalvitor.mediaportal.presentation.main.topics.more_filters.outlet

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.MediaOutlet
import filter.FilterViewModel
import outlets.ContactsDataSourceFactory
import outlets.FilterAdapter
import outlets.NavigationDirections
import presentation.filter.FilterScope
import app.topics.ui.RemoveOutletSheet
import app.util.makeGone
import app.util.setCloseNavigation
import app.util.makeVisible

class MoreFiltersSelectedOutletsFragment : BaseFragment(),
    FilterAdapter.OnFilterOptionSelectedListener {

    /**
     * Layout that BaseFragment inflates; it must contain viewEmptyTopic, rvSelectedOutlets and
     * fabAddOutlet, which the setup methods look up by id.
     */
    override val layoutId: Int
        get() = R.layout.fragment_selected_outlets

    // Both view models are shared with the hosting activity
    private val outletViewModel: ContactsDataSourceFactory by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { viewModelFactory }
    )

    private val topicViewModel: FilterViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { viewModelFactory }
    )

    private var adapter: FilterAdapter? = null
    private var selectionSheet: RemoveOutletSheet? = null

    /**
     * Runs on every start, not just the first, so the close navigation is set again after
     * returning from another screen.
     */
    override fun onStart() {
        super.onStart()
        setCloseNavigation(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val emptyView = view.findViewById<View>(R.id.viewEmptyTopic)
        // The empty view is a shared layout, so its title, message and image are set here for the
        // outlet case.
        emptyView.findViewById<TextView>(R.id.tvEmptyTitle).text =
            resources.getString(R.string.no_media_outlet)
        emptyView.findViewById<TextView>(R.id.tvEmptyMessage).text =
            resources.getString(R.string.add_media_outlet_message)
        emptyView.findViewById<ImageView>(R.id.ivEmptyImage)
            .setImageResource(R.drawable.ic_empty_media_outlets)
        observeNavigateBack()
        // The adapter is created before the observers are attached; otherwise early emissions
        // would hit a null adapter and the safe call would drop them.
        setupRecyclerView()
        setupAddButton()
        observeViewModel()
        initSelectionSheet()
    }

    private fun observeNavigateBack() {
        // The value is wrapped in a one-shot event, so a redelivery to a new view (after rotation,
        // for example) finds no content and does not navigate a second time.
        outletViewModel.navigateBack().observe(viewLifecycleOwner) { shouldNavigate ->
            shouldNavigate.contentIfNotHandled?.let { shouldNavigate ->
                if (shouldNavigate) findNavController()
                    .navigate(NavigationDirections.actionBack())
            }
        }
    }

    private fun setupRecyclerView() {
        adapter = FilterAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.rvSelectedOutlets).adapter = adapter
    }

    private fun setupAddButton() {
        requireView().findViewById<FloatingActionButton>(R.id.fabAddOutlet).setOnClickListener {
            findNavController().navigate(NavigationDirections.actionBack())
        }
    }

    private fun observeViewModel() {
        // Every emission also hides the loading indicator, including an empty list. Three items
        // show the list and pass it to the adapter; zero items show the empty view instead.
        outletViewModel.selectedOutlets().observe(viewLifecycleOwner) { mediaOutlets ->
            outletViewModel.hideLoading()
            if (mediaOutlets.isNotEmpty()) {
                requireView().findViewById<View>(R.id.viewEmptyTopic).makeGone()
                requireView().findViewById<RecyclerView>(R.id.rvSelectedOutlets).makeVisible()
                adapter?.addItems(mediaOutlets)
            } else {
                requireView().findViewById<View>(R.id.viewEmptyTopic).makeVisible()
                requireView().findViewById<RecyclerView>(R.id.rvSelectedOutlets).makeGone()
            }
        }

        // This observer toggles the same two views as the one above, so whichever LiveData emits
        // last decides what is visible: Global shows the empty view and Local shows the list.
        outletViewModel.filterScope().observe(viewLifecycleOwner) {
            when (it) {
                is FilterScope.Global -> {
                    requireView().findViewById<View>(R.id.viewEmptyTopic).makeVisible()
                    requireView().findViewById<RecyclerView>(R.id.rvSelectedOutlets).makeGone()
                }
                is FilterScope.Local -> {
                    requireView().findViewById<View>(R.id.viewEmptyTopic).makeGone()
                    requireView().findViewById<RecyclerView>(R.id.rvSelectedOutlets).makeVisible()
                }
            }
        }

    }

    private fun initSelectionSheet() {
        selectionSheet = RemoveOutletSheet()
    }

    /**
     * One sheet instance is reused, and each click replaces its confirm action, so confirming
     * removes the outlet from the latest click; position is not used.
     */
    override fun onRemoveClick(mediaOutlet: MediaOutlet, position: Int) {
        selectionSheet?.setOnConfirmAction {
            outletViewModel.removeOutlet(mediaOutlet)
        }
        selectionSheet?.show(childFragmentManager, "TAG")
    }

}
