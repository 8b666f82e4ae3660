/*
 * The screen picks which locations trigger topic notifications. It has two fixed region rows,
 * Australia and China, that each open a separate list screen, and an inline checklist of the
 * "Others" locations. Every selection lives in the activity-scoped TopicViewModel. The adapter's
 * "Others" selection is written back to the view model before this screen is left by back press or
 * by opening a region row. Region row subtitles are rebuilt in onResume and whenever the
 * source-filter LiveData emits, so a change made on a region list shows on return.
 */
package com.dalvitor.mediaportal.presentation.settings.notification.filters

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.models.Location
import com.dalvitor.mediaportal.data.network.models.RegionalLocations
import app.base.BaseFragment
import app.location.filter2.LocationFilterAdapter
import app.location.filter2.SelectionListener
import app.notification.SelectedLocationsDirections
import app.topics.TopicViewModel
import app.util.makeGone
import app.util.makeVisible

class TopicNotificationSelectedLocationsFragment : BaseFragment(), SelectionListener {
    /**
     * Stays null until setupOthersList finds a location map, and both places that store the
     * "Others" selection skip the write while it is null.
     */
    private var locationAdapter: LocationFilterAdapter? = null

    /**
     * Checkbox changes are ignored here because the selection is read from the adapter only when
     * leaving the screen.
     */
    override fun onSelectionChanged(index: Int, count: Int) {}

    /**
     * It is scoped to the activity, so the region list screens read and write the same selections
     * this fragment shows.
     */
    private val viewModel: TopicViewModel by activityViewModels { viewModelFactory }
    private val appCompatActivity by lazy { activity as AppCompatActivity }

    // Blocks a second navigation until the fragment is resumed again
    private var navigating = false

    // Stores the selected "Others" locations before leaving the screen
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // The callback is disabled before popping, so a further back press while the pop is
            // pending is not handled here a second time.
            this.isEnabled = false
            locationAdapter?.let {
                viewModel.updateRegionLocations("Others", it.selectedLocations)
            }
            findNavController().popBackStack()
        }
    }


    private fun navigateToLocationList(locationList: List<Location>, title: String) {
        // A second tap before onResume clears the flag would otherwise push a duplicate
        // destination.
        if (navigating) return
        // The region's locations are copied into a RegionalLocations container because that is the
        // type the navigation direction takes.
        val regionalLocations = RegionalLocations().apply {
            addAll(locationList)
        }
        val direction = SelectedLocationsDirections.toRegionalSelectedLocations(regionalLocations, title)
        // This view is destroyed on navigation, so the "Others" selection is saved now or it would
        // be lost.
        locationAdapter?.let {
            viewModel.updateRegionLocations("Others", it.selectedLocations)
        }
        findNavController().navigate(direction)
        navigating = true
    }

    private fun updateLocationSubtitle(
        totalLocationsSize: Int,
        selectedLocations: List<Location>,
        title: String,
        textView: TextView
    ) {
        // The view is shown up front, and only the empty case hides it again.
        textView.makeVisible()
        val selectionSize = selectedLocations.size
        when {
            selectionSize == 0 -> {
                textView.makeGone()
                textView.text = ""
            }

            selectionSize == 1 -> {
                textView.text = selectedLocations[0].stateDescription
            }

            selectionSize >= 2 -> {
                // For example, 5 of 5 selected gives the "all" string formatted with the region
                // title. 3 of 5 gives the first state description plus the plural form for 2
                // others.
                val subtitle = if (totalLocationsSize == selectionSize) {
                    getString(R.string.all).format(title)
                } else {
                    val exceptFirst = selectionSize - 1
                    "${selectedLocations[0].stateDescription} ${
                        resources.getQuantityString(
                            R.plurals.and_others,
                            exceptFirst,
                            exceptFirst
                        )
                    } "
                }
                textView.text = subtitle
            }
        }
    }

    private fun refreshSubtitles() {
        val australiaLocations = viewModel.getRegionLocations("Australia").size
        // The selected subset is compared against the full region count so the subtitle can tell
        // "all" from a partial pick.
        val selectedAustraliaLocations = viewModel.getSelectedRegionLocations(
            "Australia",
            contain = true
        )
        val australiaItemView = requireView().findViewById<View>(R.id.australiaLoc)
        val australiaSubTitle =
            australiaItemView.findViewById<TextView>(R.id.subTitleTextView)
        updateLocationSubtitle(
            totalLocationsSize = australiaLocations,
            selectedLocations = selectedAustraliaLocations,
            title = "Australia",
            textView = australiaSubTitle
        )
        val chinaLocations = viewModel.getRegionLocations("China").size
        val selectedChinaLocations =
            viewModel.getSelectedRegionLocations("China", contain = true)
        val chinaItemView = requireView().findViewById<View>(R.id.chinaLoc)
        val chinaSubTitle =
            chinaItemView.findViewById<TextView>(R.id.subTitleTextView)
        updateLocationSubtitle(
            totalLocationsSize = chinaLocations,
            selectedLocations = selectedChinaLocations,
            title = "China",
            textView = chinaSubTitle
        )
    }

    private fun setupOthersList() {
        // With no location map the "Others" list and its adapter are never set up, and
        // locationAdapter stays null.
        val locationsMap = viewModel.getLocationMap()
        locationsMap?.let {
            val others = it["Others"] as MutableList<Location>
            // The map's own "Others" list is handed to the adapter as its item list.
            locationAdapter = LocationFilterAdapter(pauseDisposables, others, this)
            requireView().findViewById<RecyclerView>(R.id.listLoc).adapter = locationAdapter
            // This restores the earlier "Others" selection from the view model into the fresh
            // adapter.
            locationAdapter?.setSelectedLocations(
                viewModel.getSelectedRegionLocations("Others", true)
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Returning from a region list reopens navigation and shows any selection made there.
        navigating = false
        refreshSubtitles()
    }

    override val layoutId: Int = R.layout.fragment_topic_create_filter_location

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onStart() {
        super.onStart()
        appCompatActivity.supportActionBar?.hide()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyStatusBarInset()
        setupOthersList()

        // Subtitles are rebuilt each time this LiveData emits, whatever value it carries.
        viewModel.getSourceFilterEnabled()?.observe(viewLifecycleOwner) {
            refreshSubtitles()
        }

        requireView().findViewById<View>(R.id.australiaLoc).apply {
            findViewById<TextView>(R.id.leftLabel).text = "Australia"
        }
        requireView().findViewById<View>(R.id.chinaLoc).apply {
            findViewById<TextView>(R.id.leftLabel).text = "China"
            // The China subtitle starts visible with the region name until refreshSubtitles
            // replaces or hides it.
            findViewById<TextView>(R.id.subTitleTextView).makeVisible()
            findViewById<TextView>(R.id.subTitleTextView).text = "China"
        }

        requireView().findViewById<View>(R.id.australiaLoc).setOnClickListener {
            navigateToLocationList(
                locationList = viewModel.getRegionLocations("Australia"),
                title = "Australia"
            )
        }

        requireView().findViewById<View>(R.id.chinaLoc).setOnClickListener {
            navigateToLocationList(
                locationList = viewModel.getRegionLocations("China"),
                title = "China"
            )
        }

        // The callback is tied to the view lifecycle, so it is removed with the view and added
        // again on the next onViewCreated.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            onBackPressedCallback
        )

        requireView().findViewById<MaterialToolbar>(R.id.toolbar)
            .setNavigationOnClickListener {
                // The toolbar arrow goes through the back dispatcher, so it runs the same callback
                // that saves "Others" before popping.
                requireActivity().onBackPressed()
            }

    }

    override val enabled: Boolean = true

}
