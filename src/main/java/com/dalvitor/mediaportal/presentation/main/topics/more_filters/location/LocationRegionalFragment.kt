/*
 * Shows the locations of one region, passed as a MainLocation navigation argument, with a
 * select-all row above the list. The region name read in onCreate gives the activity title and the
 * select-all label. Taps on rows and on select all go to the activity-scoped
 * LocationFilterViewModel. Its visible-locations, selection-state and selected-locations LiveData
 * then redraw the list, set the select-all tick and refresh subtitles and summary.
 */
package com.dalvitor.mediaportal.presentation.main.topics.more_filters.location

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import app.location.filter.LocationFilterAdapter
import app.location.filter.LocationFilterState
import app.location.filter.LocationFilterViewModel
import app.location.filter.LocationRegionalFragmentArgs
import app.util.makeInvisible
import app.util.makeVisible
import com.dalvitor.mediaportal.R

class LocationRegionalFragment : BaseFragment(),
    LocationFilterAdapter.LocationFilterAdapterListener {

    private val viewModel: LocationFilterViewModel by activityViewModels { viewModelFactory }
    private val argsViewModel: LocationRegionalFragmentArgs by navArgs()
    private var locationAdapter: LocationFilterAdapter? = null

    /**
     * Set in onCreate, before any view exists. It is null when the argument's MainLocation has no
     * name.
     */
    private var regionName: String? = null   // store argument name

    override val layoutId = R.layout.fragment_more_filters_sub_location

    private fun setupSelectAll() {
        // A tap anywhere on the select-all row calls toggleSelectAll. The tick inside the row is
        // changed only by the selection-state observer in observeData.
        requireView().findViewById<View>(R.id.viewSelectAll).setOnClickListener { viewModel.toggleSelectAll() }
    }

    /** Update title */
    private fun bindTitle() {
        // For a region named "North" the row reads "All North". With a null name, neither the
        // title nor the label is set.
        regionName?.let { name ->
            mainActivity.setTitle(name)

            requireView().findViewById<View>(R.id.viewSelectAll).findViewById<AppCompatTextView>(R.id.filter_option_title).text =
                "All $name"
        }
    }

    /** Setup adapter */
    private fun setupAdapter() {
        // Needs the selected-locations LiveData to already hold a value; otherwise the !! throws
        // NullPointerException.
        locationAdapter = LocationFilterAdapter(
            listener = this,
            selectedLocations = viewModel.getSelectedLocations().value!!
        )

        requireView().findViewById<RecyclerView>(R.id.sub_location_list).adapter = locationAdapter
    }

    /** Observe LiveData */
    private fun observeData() {

        // Runs on every emission of visible locations, including the first delivery after the view
        // is created. The selection state is recomputed before the adapter gets the list.
        viewModel.getVisibleLocations().observe(viewLifecycleOwner) {
            viewModel.updateSelectionState()
            locationAdapter?.setLocations(it)
        }

        // Only AllSelected sets the pending selection to true and shows the blue tick.
        // NoneSelected and SomeSelected both set it to false and hide the tick, so on the
        // select-all row a partial selection looks the same as none.
        viewModel.getSelectionState().observe(viewLifecycleOwner) { state ->
            when (state) {
                is LocationFilterState.AllSelected -> {
                    viewModel.setPendingSelection(true)
                    requireView().findViewById<View>(R.id.viewSelectAll).findViewById<AppCompatImageView>(R.id.filter_option_tick)
                        .setImageResource(R.drawable.ic_tick_blue)
                    requireView().findViewById<View>(R.id.viewSelectAll).findViewById<AppCompatImageView>(R.id.filter_option_tick)
                        .makeVisible()
                }

                is LocationFilterState.NoneSelected -> {
                    viewModel.setPendingSelection(false)
                    requireView().findViewById<View>(R.id.viewSelectAll).findViewById<AppCompatImageView>(R.id.filter_option_tick)
                        .makeInvisible()
                }

                is LocationFilterState.SomeSelected -> {
                    viewModel.setPendingSelection(false)
                    requireView().findViewById<View>(R.id.viewSelectAll).findViewById<AppCompatImageView>(R.id.filter_option_tick)
                        .makeInvisible()
                }
            }
        }

        // Each change to the selected set refreshes the category subtitles first, then the
        // selection summary.
        viewModel.getSelectedLocations().observe(viewLifecycleOwner) {
            viewModel.updateCategorySubtitles()
            viewModel.updateSelectionSummary()
        }
    }

    /** Click actions */
    override fun onLocationClicked(updatedLoca: com.dalvitor.mediaportal.data.network.models.Location, position: Int) {
        // Unlike the main screen, the row is not redrawn here; the list changes only when
        // getVisibleLocations emits again.
        viewModel.onLocationToggled(updatedLoca)
    }

    override fun onSelectionChanged(viewState: LocationFilterState) {
    }

    /** Lifecycle */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // onCreate runs before onViewCreated, so regionName is set by the time bindTitle runs.
        regionName = argsViewModel.mainLocation.name
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupAdapter()
        bindTitle()
        setupSelectAll()
        observeData()

        // Acts only when contentIfNotHandled yields a value, so a category event whose content was
        // already taken does nothing here.
        viewModel.getCategoryEvent().observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let {
                viewModel.filterVisibleLocations(it)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
