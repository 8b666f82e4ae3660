/*
 * Shows the top level of the location filter. It has a list of main locations, each of which opens
 * a regional screen, and a list of other locations whose rows can be ticked here. Both lists are
 * fed by LiveData from a LocationFilterViewModel that also holds the selection. Clicks come back
 * through the listener interfaces this fragment implements and go into the ViewModel, whose
 * observers push the changed data into the adapters.
 */
package com.dalvitor.mediaportal.presentation.main.topics.more_filters.location

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import app.location.filter.LocationAdapter
import app.location.filter.LocationFilterAdapter
import app.location.filter.LocationFilterState
import app.location.filter.LocationFilterViewModel
import app.location.filter.MoreFiltersLocationFragmentDirections
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.models.Location
import com.dalvitor.mediaportal.domain.models.MainLocation

class LocationFragment : BaseFragment(), LocationFilterAdapter.LocationFilterAdapterListener,
    LocationAdapter.OnLocationClickListener {

    /**
     * The ViewModel is scoped to the host activity, so any fragment of that activity asking for it
     * gets the same instance and selection state.
     */
    private val viewModel: LocationFilterViewModel by activityViewModels { viewModelFactory }

    private var locationAdapter: LocationFilterAdapter? = null
    private var mainLocationAdapter: LocationAdapter? = null

    private fun observeViewModel() {

        viewModel.getMainLocations().observe(viewLifecycleOwner) {
            mainLocationAdapter?.setItems(it)
        }

        viewModel.getSelectedLocations().observe(viewLifecycleOwner) {
            viewModel.updateSelectionSummary()
        }

        // Acts only when contentIfNotHandled returns a value, so an event already taken is not
        // applied again.
        viewModel.getCategoryEvent().observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let {
                viewModel.filterVisibleLocations(it)
            }
        }
    }


    override val layoutId = R.layout.fragment_more_filters_location

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs on every view creation, so a recreated view sets the category back to "Others" even
        // after onMainLocationClick chose another one.
        viewModel.selectCategory("Others")

        // Observe data
        observeViewModel()
        // Observers are registered before the adapters exist. This works because LiveData delivers
        // only once the view lifecycle is started, after onViewCreated returns, and the ?. calls
        // skip a null adapter.
        observeLocations()

        // Set up adapters
        setupLocationAdapter()
        setupMainAdapter()

    }

    override fun onMainLocationClick(mainLocation: MainLocation) {

        // A main location without a name is ignored: the category does not change and there is no
        // navigation.
        val name = mainLocation.name ?: return

        // Update selected category
        viewModel.selectCategory(name)

        // Navigate to the regional screen
        findNavController().navigate(
            MoreFiltersLocationFragmentDirections.actionToMoreFilterSubLocation(
                mainLocation
            )
        )
    }


    private fun setupMainAdapter() {
        mainLocationAdapter = LocationAdapter(this)

        requireView()
            .findViewById<RecyclerView>(R.id.main_location_list)
            .adapter = mainLocationAdapter

        requireView().findViewById<RecyclerView>(R.id.main_location_list).setHasFixedSize(true)
    }


    private fun setupLocationAdapter() {

        // If the selection LiveData holds no value yet, no adapter is attached, and later
        // visible-location updates are dropped because locationAdapter stays null.
        val selectedList = viewModel.getSelectedLocations().value ?: return

        locationAdapter = LocationFilterAdapter(
            listener = this,
            selectedLocations = selectedList
        )
        requireView().findViewById<RecyclerView>(R.id.other_location_list)
            .adapter = locationAdapter

        requireView().findViewById<RecyclerView>(R.id.other_location_list)
            .setHasFixedSize(true)
    }

    private fun observeLocations() {
        viewModel.getVisibleLocations().observe(viewLifecycleOwner) {
            locationAdapter?.setLocations(it)
        }
    }


    override fun onLocationClicked(updatedLoca: Location, position: Int) {
        // Update the row immediately
        locationAdapter?.updateItem(updatedLoca, position)

        // The row is redrawn before the ViewModel is told. The item's own selected flag decides
        // the call: true goes to selectLocation, false to deselectLocation.
        if (updatedLoca.selected) {
            viewModel.selectLocation(updatedLoca)
        } else {
            viewModel.deselectLocation(updatedLoca)
        }
    }


    override fun onSelectionChanged(viewState: LocationFilterState) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
