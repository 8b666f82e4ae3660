/*
 * Shows two fixed region rows, Australia and China, plus a list of "Others" locations, and keeps
 * every selection in the activity-scoped TopicViewModel that it shares with the regional picker.
 * Tapping a region row navigates to RegionalLocationSelectionFragment with that region's full
 * location list and its name as title. Region subtitles are rebuilt on resume and on each emission
 * of the source-filter LiveData. The "Others" list is built at view creation and again on each
 * save-state emission, and its selection is written back under "Others" in onDestroyView.
 */
package com.dalvitor.mediaportal.presentation.main.topics.create.filter.location

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import app.base.BaseFragment
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.models.Location
import com.dalvitor.mediaportal.data.network.models.RegionalLocations
import kotlinx.android.synthetic.main.fragment_topic_create_filter_location.*
import app.location.filter2.LocationFilterAdapter
import app.location.filter2.TopicCreateDirections
import app.location.filter2.SelectionListener
import app.topics.TopicViewModel
import app.util.makeGone
import app.util.makeVisible

class LocationSelectionFragment : BaseFragment(), SelectionListener {

    override val enabled: Boolean = true

    override val layoutId: Int = R.layout.fragment_topic_create_filter_location

    private val viewModel: TopicViewModel by activityViewModels { viewModelFactory }

    private var adapter: LocationFilterAdapter? = null
    /**
     * Stops a second tap from navigating twice before the fragment is left; onResume clears it so
     * a tap after coming back works again.
     */
    private var navigated: Boolean = false

    override fun onSelectionChanged(selectedItemCount: Int, totalItemCount: Int) {
    }

    private fun navigateToLocations(locations: List<Location>, navTitle: String) {
        if (!navigated) {
            // The directions call takes a RegionalLocations, so the plain list is copied into one.
            val mLocations = RegionalLocations()
            mLocations.addAll(locations)
            val action =
                TopicCreateDirections.toRegionalLocationAction(
                    mLocations,
                    navTitle
                )
            findNavController().navigate(action)
            navigated = true
        }
    }

    /**
     * typeCount is how many locations the region has and typeLocations is how many of them are
     * selected; for example 0 hides the subtitle, 1 shows its stateDescription, 5 of 5 shows the
     * "all" string formatted with type, and 2 of 5 shows the first stateDescription followed by
     * the and_others plural for 1.
     */
    private fun bindSubtitle(typeCount: Int, typeLocations: List<Location>, type: String, text: TextView) {
        // Shown first so that a subtitle hidden by an earlier empty selection appears again; only
        // the 0 branch hides it.
        text.makeVisible()
        val countDesc = when (typeLocations.size) {
            0 -> {
                text.makeGone()
                ""
            }
            1 -> {
                typeLocations[0].stateDescription
            }
            else -> {
                // "All <type>" when every location of the region is selected
                var mTypeDesc = ""
                if (typeCount == typeLocations.size) {
                    mTypeDesc = String.format(getString(R.string.all), type)
                } else {
                    // With 3 of 8 selected, the plural gets quantity 2 and the first selected
                    // location's description comes first.
                    mTypeDesc = "${typeLocations[0].stateDescription} ${resources.getQuantityString(
                        R.plurals.and_others, typeLocations.size - 1, typeLocations.size - 1
                    )} "
                }
                mTypeDesc
            }
        }

        text.text = countDesc
    }

    private fun updateSubtitles() {

        // The total comes from the region's full list and the selection from getLocations2, so the
        // "all" case needs every location of the region to be selected.
        val auLocationCount = viewModel.getRegionLocations("Australia").size
        val auLocations = viewModel.getLocations2("Australia")
        bindSubtitle(
            auLocationCount,
            auLocations,
            "Australia",
            australiaLoc.findViewById<TextView>(R.id.subTitleTextView)
        )

        val cnLocationCount = viewModel.getRegionLocations("China").size
        val cnLocations = viewModel.getLocations2("China")
        bindSubtitle(
            cnLocationCount,
            cnLocations,
            "China",
            chinaLoc.findViewById<TextView>(R.id.subTitleTextView)
        )
    }

    private fun setupOthersList() {
        // Until the map has an "Others" entry, no adapter is built. onDestroyView then has nothing
        // to save for "Others".
        val locMap = viewModel.getLocationMap()
        // as? gives null when the entry is missing or is not a MutableList, and then no adapter is
        // built.
        val others = locMap?.get("Others") as? MutableList<Location>
        if (others != null) {
            adapter = LocationFilterAdapter(pauseDisposables, others, this)
            listLoc.adapter = adapter
            // Restores the "Others" selection saved earlier; each call replaces the adapter, so
            // the previous one's unsaved selection is dropped.
            adapter?.setSelectedLocations(viewModel.getLocations2("Others"))
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        appbarLayout.makeGone()

        // Rebuilds the list on each emission, so a location map that is filled after view creation
        // is picked up.
        viewModel.getSaveState2()?.observe(viewLifecycleOwner, {
            setupOthersList()
        })

        viewModel.getSourceFilterEnabled()?.observe(viewLifecycleOwner, {
            updateSubtitles()
        })

        // saveTopic(true) is called only when the map is null or empty.
        if (viewModel.getLocationMap().isNullOrEmpty()) {
            viewModel.saveTopic(true)
        }

        australiaLoc.findViewById<TextView>(R.id.leftLabel).text = "Australia"
        chinaLoc.findViewById<TextView>(R.id.leftLabel).text = "China"
        chinaLoc.findViewById<TextView>(R.id.subTitleTextView).makeVisible()
        // updateSubtitles replaces this text when it runs in onResume.
        chinaLoc.findViewById<TextView>(R.id.subTitleTextView).text = "China"

        australiaLoc.setOnClickListener {
            navigateToLocations(viewModel.getRegionLocations("Australia"), "Australia")
        }

        chinaLoc.setOnClickListener {
            navigateToLocations(viewModel.getRegionLocations("China"), "China")
        }

        setupOthersList()
    }

    override fun onResume() {
        super.onResume()
        navigated = false

        updateSubtitles()
    }

    override fun onDestroyView() {
        // Nothing is saved for "Others" when no adapter was built.
        adapter?.let { viewModel.setRegionLocations("Others", it.selectedLocations) }
        super.onDestroyView()
    }
}
