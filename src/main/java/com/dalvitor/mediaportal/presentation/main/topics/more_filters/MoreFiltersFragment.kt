/*
 * Shows a four-row filter menu (outlet, contact, location, sentiment) whose rows open the matching
 * filter screens and whose subtitles mirror the current selections. The fragment shares
 * activity-scoped view models with those screens. Their LiveData updates rewrite subtitles in the
 * mutable filterItems list, notify the adapter by row position, and copy selections into
 * ContactsFilterViewModel. The item list and screen argument are set in onCreate, before
 * onViewCreated builds the adapter and attaches observers that index filterItems directly. Apply
 * pushes the filters to the screen named by the navigation argument and navigates back up.
 */
package com.dalvitor.mediaportal.presentation.main.topics.more_filters

import app.topiccreate.FilterAdapter
import app.topiccreate.FilterAdapter.FilterItemSource
import app.topiccreate.TopicCreateViewModel.FilterListModel as FilterItem
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import com.dalvitor.mediaportal.R
import presentation.filter.ContactsFilterViewModel
import presentation.filter.FilterFragmentDirections
import app.location.filter.LocationFilterViewModel
import outlets.ContactsDataSourceFactory
import sentiment.filter.SentimentFilterViewModel
import app.util.setCloseNavigation

class MoreFiltersFragment : BaseFragment() {

    override val layoutId = R.layout.fragment_more_filters

    private val navArgs: MoreFiltersFragmentArgs by navArgs()

    private val filterViewModel: ContactsFilterViewModel by activityViewModels { viewModelFactory }
    private val locationViewModel: LocationFilterViewModel by activityViewModels { viewModelFactory }
    private val sentimentViewModel: SentimentFilterViewModel by activityViewModels { viewModelFactory }
    private val outletViewModel: ContactsDataSourceFactory by activityViewModels { viewModelFactory }
    /**
     * Row positions are fixed: 0 outlet, 1 contact, 2 location, 3 sentiment. Every subtitle update
     * and click branch uses these numbers, so reordering initFilterItems would make them point at
     * the wrong rows.
     */
    private var filterItems = mutableListOf<FilterItem>()

    /**
     * Assigned in setupFilterList. updateContactCount and the label observers call it, so they
     * must not run before onViewCreated.
     */
    private lateinit var filterListAdapter: FilterAdapter
    private lateinit var screen: String

    private fun initFilterItems() {
        val outlet = requireContext().getString(R.string.outlet)
        val contact = requireContext().getString(R.string.contact)
        val location = requireContext().getString(R.string.location)
        val sentiment = requireContext().getString(R.string.sentiment)


        filterItems = listOf(
            FilterItem(outlet),
            FilterItem(contact),
            FilterItem(location),
            FilterItem(sentiment)
        ).toMutableList()
    }


    private fun observeViewModels() {
        // contentIfNotHandled returns the selection only the first time it is read. A recreated
        // view that subscribes again does not spread the same selection a second time.
        filterViewModel.filterSelectionLive.observe(viewLifecycleOwner) { event ->
            val selectionFilter = event.contentIfNotHandled
            selectionFilter?.let {
                // Each list is wrapped in a new ArrayList before it is passed on, so the receiving
                // view models do not get the event's own list instances.
                sentimentViewModel.applySelection(ArrayList(it.selectedSentiments))
                locationViewModel.setSelectedLocations(ArrayList(it.selectedLocations))
                outletViewModel.setSelectedMediaOutlets(ArrayList(it.selectedMediaOutlets))
                filterViewModel.selectedContacts = it.selectedContacts
                // Passing true forces the contact row subtitle to refresh from the contacts just
                // assigned. The filters are then applied to the screen captured in onCreate.
                updateContactCount(true)
                filterViewModel.applyFiltersToScreen(screen)
            }
        }

        sentimentViewModel.sentimentsState.observe(viewLifecycleOwner) { event ->
            sentimentViewModel.updateSelectedCountLabel()
            event.contentIfNotHandled?.let {
                filterViewModel.selectedSentiments = it
            }
        }

        outletViewModel.mediaOutlets.observe(viewLifecycleOwner) { outlets ->
            filterViewModel.selectedOutlets = outlets
            outletViewModel.refreshSelection()
        }

        locationViewModel.getSelectedLocations().observe(viewLifecycleOwner) { locations ->
            filterViewModel.selectedLocations = locations
            locationViewModel.updateSelectionSummary()
            locationViewModel.updateCategorySubtitles()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateContactCount(updated: Boolean) {

        // A false signal from clearSignal leaves the contact subtitle unchanged.
        if (updated) {
            val size = filterViewModel.selectedContacts.size
            // With 3 contacts, the plural resource is chosen for quantity 3 and receives 3 as its
            // argument. With zero contacts, the subtitle becomes empty instead of a plural phrase.
            val text = if (size > 0) {
                resources.getQuantityString(
                    R.plurals.selected_contact,
                    size,
                    size
                )
            } else ""

            filterItems[1].subTitle = text
            // The whole list is refreshed even though only row 1 changed, which is why the lint
            // warning is suppressed.
            filterListAdapter.notifyDataSetChanged()
        }
    }

    private fun setupApplyButton() {
        requireView().findViewById<Button>(R.id.btnApply).setOnClickListener { onApplyClicked() }
    }

    private fun onApplyClicked() {
        filterViewModel.applyFiltersToScreen(screen)
        filterViewModel.isLoadingMore = true
        findNavController().navigateUp()
    }

    private fun setupFilterList() {
        val source = object : FilterItemSource {
            // These lookups read filterItems when they are called, so subtitle changes show up
            // once the adapter is notified.
            override fun titleAt(index: Int): String = filterItems[index].title

            override fun subtitleAt(index: Int): String? = filterItems[index].subTitle

            override fun getCount(): Int = filterItems.size

            // Items in order: outlet, contact, location, sentiment
            override fun clickActionFor(index: Int): View.() -> Unit = {
                when (index) {
                    0 -> findNavController().navigate(
                        FilterFragmentDirections.toOutlets()
                    )

                    1 -> {
                        // busy becomes true only when no contacts have been selected yet, before
                        // the contacts screen opens.
                        filterViewModel.busy.value =
                            filterViewModel.selectedContacts.isEmpty()
                        findNavController().navigate(
                            FilterFragmentDirections.toContacts()
                        )
                    }

                    2 -> findNavController()
                        .navigate(FilterFragmentDirections.toLocation())

                    3 -> findNavController().navigate(
                        FilterFragmentDirections.toSentiments()
                    )
                }
            }
        }

        filterListAdapter = FilterAdapter(source)
        filterListAdapter.also { adapter ->
            requireView().findViewById<RecyclerView>(R.id.filterListView).adapter = adapter
        }
    }

    //observe subtitle changes of the outlet, location and sentiment items
    private fun observeFilterLabels() {
        outletViewModel.outletLabel.observe(viewLifecycleOwner) {
            // The outlet label goes to row 0, and only that row is redrawn.
            filterItems[0].subTitle = it
            filterListAdapter.notifyItemChanged(0)
        }

        locationViewModel.getSelectionSummary().observe(viewLifecycleOwner) { summary ->
            filterItems[2].subTitle = summary
            filterListAdapter.notifyItemChanged(2)
        }

        sentimentViewModel.selectedCountText.observe(viewLifecycleOwner) { summary ->
            filterItems[3].subTitle = summary
            filterListAdapter.notifyItemChanged(3)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Contacts are reset each time the fragment is created, so the contact row starts without
        // a subtitle until a selection event or clear signal arrives.
        filterViewModel.selectedContacts = mutableListOf()
        initFilterItems()
        // screen is lateinit, and both the Apply action and the selection observer read it.
        screen = navArgs.screen

    }

    override fun onStart() {
        super.onStart()
        setCloseNavigation(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupApplyButton()
        // The adapter is created here, before observeFilterLabels and the clearSignal observer
        // run, because their callbacks notify it.
        setupFilterList()
        observeFilterLabels()
        filterViewModel.clearSignal.observe(viewLifecycleOwner) { updated ->
            updateContactCount(updated)
        }
        observeViewModels()
    }
}
