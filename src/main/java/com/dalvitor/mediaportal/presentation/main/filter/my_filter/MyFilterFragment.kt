/*
 * Shows a screen of filter rows and a shared Apply action, and links about a dozen activity-scoped
 * view models so that each sub-filter's choice reaches filterViewModel and filterViewModel's state
 * flows back to each sub-filter. observeFilterValues carries selections from the sub-filter view
 * models into filterViewModel, observeFilterState pushes filterViewModel's live data back out to
 * them, and observeFilterLabels turns each sub-filter's label text into a row subtitle. Apply asks
 * filterViewModel for an outcome, hands it to feedReportViewModel according to the current
 * filterScreen string, and then navigates up. All row views are reached through findViewCached,
 * whose cache belongs to one view hierarchy and is emptied in onDestroyView.
 */
package com.dalvitor.mediaportal.presentation.main.filter.my_filter

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import app.base.BaseFragment
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.TopicOrderData
import com.dalvitor.mediaportal.domain.models.removeSubTopics
import com.dalvitor.mediaportal.presentation.main.filter.FilterOption
import com.dalvitor.mediaportal.presentation.main.filter.SelectionListener
import com.dalvitor.mediaportal.presentation.main.filter.TopicOrderListener
import presentation.filter.ContactsFilterViewModel
import app.feed.report.FeedReportViewModel
import app.filter.DateFilterViewModel
import app.filter.FilterNavigationActions
import app.filter.FilterOutcome
import filter.FilterViewModel
import app.filter.SortFilterViewModel
import app.location.filter.LocationFilterViewModel
import app.filter.ui.FilterViewModel as MediaTypeFilterViewModel
import outlets.ContactsDataSourceFactory
import sentiment.filter.SentimentFilterViewModel
import app.topics.ui.DialogResult
import app.topics.ui.TopicSearchSource
import app.topics.ui.TopicsFilterDialog
import app.topics.ui.TopicsFilterViewModel
import app.topics.TopicOrderState
import app.topics.TopicProvider
import app.topics.TopicViewModel
import app.util.makeGone
import app.util.makeVisible
import app.util.setCloseNavigation

class MyFilterFragment:
    BaseFragment(),
    TopicOrderListener,
    SelectionListener {

    override val layoutId: Int = R.layout.fragment_all_filter

    /**
     * activityViewModels returns view models scoped to the host activity, so any other fragment of
     * that activity asking for the same class gets these same instances and state, and they
     * survive this fragment's view being destroyed and recreated.
     */
    private val topicViewModel by activityViewModels<TopicViewModel> { viewModelFactory }
    private val contactsFilterViewModel by activityViewModels<ContactsFilterViewModel> { viewModelFactory }
    private val feedReportViewModel by activityViewModels<FeedReportViewModel> { viewModelFactory }
    private val filterViewModel by activityViewModels<FilterViewModel> { viewModelFactory }
    private val locationFilterViewModel by activityViewModels<LocationFilterViewModel> { viewModelFactory }
    private val sentimentFilterViewModel by activityViewModels<SentimentFilterViewModel> { viewModelFactory }
    private val contactsDataSourceFactory by activityViewModels<ContactsDataSourceFactory> { viewModelFactory }
    private val filterUiViewModel by activityViewModels<MediaTypeFilterViewModel> { viewModelFactory }
    private val sortFilterViewModel by activityViewModels<SortFilterViewModel> { viewModelFactory }
    private val dateFilterViewModel by activityViewModels<DateFilterViewModel> { viewModelFactory }
    private val topicsFilterViewModel by activityViewModels<TopicsFilterViewModel> { viewModelFactory }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the fragment never receives onCreateOptionsMenu or onOptionsItemSelected,
        // so the clear item would not appear or act.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_all_filter, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The clear item resets every filter but still falls through to super, so it is not
        // reported as consumed here.
        if (item.itemId == R.id.clear) {
            resetAllFilters()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        // onStart runs again each time this fragment returns to the foreground, for example after
        // navigating back from a sub-filter screen, so the setting is reapplied on each return.
        this.setCloseNavigation(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // None of these observers fires during onViewCreated: LiveData dispatches only once
        // viewLifecycleOwner reaches STARTED, so the titles set by setFilterLabels are in place
        // before any subtitle observer runs. Every lookup here needs the fragment's view, which
        // exists from this point on.
        setupButtons()
        observeFilterOutcome()
        observeFilterState()
        setFilterLabels()
        setupClickListeners()
        observeFilterLabels()
        observeFilterValues()
    }

    /**
     * Maps a view id to a view in the current view hierarchy. A null result is stored, but
     * getOrPut treats a stored null as missing, so a later lookup of that id searches again.
     */
    private val cachedViews = mutableMapOf<Int, View?>()

    fun findViewCached(id: Int): View? {
        // The first call for an id searches the fragment's view and remembers the result; later
        // calls return the remembered view. Before onViewCreated or after onDestroyView, view is
        // null, so an uncached id yields null.
        return cachedViews.getOrPut(id) { view?.findViewById<View?>(id) }
    }

    fun clearViewCache() {
        cachedViews.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After back navigation a new view hierarchy is inflated; without clearing, findViewCached
        // would keep returning views from the destroyed one, and listeners and texts would land on
        // detached views.
        clearViewCache()
    }

    private fun setupButtons() {
        (findViewCached(R.id.bApply) as Button).setOnClickListener {
            // applyFilters may return null; then nothing is posted, yet the sort state below is
            // still written and the screen still closes.
            val outcome = filterViewModel.applyFilters()
            val feedScreenMode = filterViewModel.filterScreen.value
            if (outcome != null) {
                feedScreenMode?.let {
                    // Only these three screen strings post a filter; a null or any other value
                    // posts nothing.
                    when (feedScreenMode) {
                        "FEED_SCREEN" -> {
                            feedReportViewModel.postFeedFilter(outcome)
                        }

                        "FIND_SCREEN" -> {
                            feedReportViewModel.postSearchFilter(outcome)
                        }

                        "TOPIC_FEED_SCREEN" -> {
                            // The topic feed also receives the sort state in topicViewModel before
                            // the outcome is posted.
                            topicViewModel.setSortSelection(filterViewModel.getSortState())
                            feedReportViewModel.postTopicFeedFilter(outcome)
                        }
                    }
                }
            }
            // Runs on every Apply, whatever the outcome and screen mode.
            feedReportViewModel.topicSortOption.value = filterViewModel.getSortState()
            findNavController().navigateUp()

        }

        findViewCached(R.id.filterTopics)!!.setOnClickListener {
            // The dialog view state is reset to Dismissed on every tap, even when the topic data
            // is not ready and no dialog opens.
            topicsFilterViewModel.setViewState(DialogResult.Dismissed)

            val topics = topicViewModel.filteredAllTopics.value
            // Only the Content2 state opens the dialog; any other state of filteredAllTopics ends
            // the tap here.
            if (topics is TopicOrderState.Content2) {
                // toMutableList makes a new list, so removeSubTopics changes only the copy handed
                // to the dialog; topics.topicOrder keeps its child rows, which the search below
                // needs to match groups.
                val topicOrders = topics.topicOrder.toMutableList()
                topicOrders.removeSubTopics()
                // Sub-topics for a group are read from the Content2 state, filtered by group id
                // and search text.
                val topicProvider = object : TopicProvider {
                    override fun getSubTopics(topicGroupId: Int, searchText: String) =
                        topics.filterTopics(topicGroupId, searchText)
                }
                // Groups match when one of their topics matches; loose topics only when they have no group
                val topicSearch = object : TopicSearchSource { override fun searchTopics(searchText: String): List<TopicOrderData> {
                    val query = searchText
                    val searchTopics: MutableList<TopicOrderData> = mutableListOf()
                    // Example with query "ec": group id 5 whose child "Economy" has groupId 5 is
                    // added; "Ecology" with groupId -1 is added; a topic with groupId null counts
                    // as 0 and is skipped; "Economy" itself is never added, since its groupId is
                    // not negative. An empty query matches every group with at least one child and
                    // every negative-groupId topic, kept in topicOrder order.
                    topics.topicOrder.forEach { topic ->
                        if (topic.isTopicGroup()) {
                            if (topics.topicOrder.any {
                                    it.groupId == topic.id && it.label.startsWith(
                                        query,
                                        ignoreCase = true
                                    )
                                }) {
                                searchTopics.add(topic)
                            }
                        } else if (topic.label
                                .startsWith(query, ignoreCase = true) && (topic.groupId ?: 0) < 0
                        ) {
                            searchTopics.add(topic)
                        }
                    }
                    return searchTopics
                } }

                topicsFilterViewModel.setFlag(true)
                // When nothing is selected, a new empty list is passed rather than
                // filterViewModel's own empty collection.
                val selectedTopic = if (filterViewModel.selectedTopics.isNotEmpty()) {
                    filterViewModel.selectedTopics
                } else {
                    arrayListOf()
                }
                // The dialog is attached to childFragmentManager, tying it to this fragment, and
                // receives the fragment itself as an argument, which gives it access to the
                // TopicOrderListener and SelectionListener overrides.
                TopicsFilterDialog.create(
                    childFragmentManager,
                    topicOrders,
                    topicProvider,
                    topicSearch,
                    true,
                    this,
                    topics,
                    selectedTopic
                )
            }
        }
    }

    /**
     * Each row is an included layout with a titleTextView and a subTitleTextView. Only the titles
     * are set here; subtitles are shown, filled and hidden by the observers in
     * observeFilterLabels.
     */
    private fun setFilterLabels(){
        findViewCached(R.id.filterMediaType)!!.findViewById<TextView>(R.id.titleTextView).text =
            getString(R.string.media_type)
        findViewCached(R.id.filterDateRange)!!.findViewById<TextView>(R.id.titleTextView).text =
            getString(R.string.date_range)
        findViewCached(R.id.filterOutlet)!!.findViewById<TextView>(R.id.titleTextView).text =
            getString(R.string.outlet)
        findViewCached(R.id.filterContacts)!!.findViewById<TextView>(R.id.titleTextView).text =
            getString(R.string.contacts)
        findViewCached(R.id.filterLocation)!!.findViewById<TextView>(R.id.titleTextView).text =
            getString(R.string.location)
        findViewCached(R.id.filterSentiment)!!.findViewById<TextView>(R.id.titleTextView).text =
            getString(R.string.sentiment)
        findViewCached(R.id.filterSortBy)!!.findViewById<TextView>(R.id.titleTextView).text =
            getString(R.string.sort_by)
        findViewCached(R.id.filterOrder)!!.findViewById<TextView>(R.id.titleTextView).text =
            getString(R.string.order)
        findViewCached(R.id.filterTopics)!!.findViewById<TextView>(R.id.titleTextView).text =
            getString(R.string.topics)
    }

    /**
     * Each row opens its own sub-filter screen, which works on the same activity-scoped view
     * models. The topics row is not here, since it opens a dialog set up in setupButtons.
     */
    private fun setupClickListeners() {
        findViewCached(R.id.filterOutlet)!!.setOnClickListener {
            findNavController().navigate(FilterNavigationActions.getOutletsAction())
        }
        findViewCached(R.id.filterLocation)!!.setOnClickListener {
            findNavController().navigate(FilterNavigationActions.getLocationAction())
        }
        findViewCached(R.id.filterSentiment)!!.setOnClickListener {
            findNavController().navigate(FilterNavigationActions.getSentimentsAction())
        }
        findViewCached(R.id.filterContacts)!!.setOnClickListener {
            findNavController().navigate(FilterNavigationActions.getContactsAction())
        }
        findViewCached(R.id.filterMediaType)!!.setOnClickListener {
            findNavController().navigate(FilterNavigationActions.getMediaTypeFilterAction())
        }
        findViewCached(R.id.filterSortBy)!!.setOnClickListener {
            findNavController().navigate(FilterNavigationActions.getSortFilterAction())
        }
        findViewCached(R.id.filterOrder)!!.setOnClickListener {
            findNavController().navigate(FilterNavigationActions.getSortOrderFilterAction())
        }
        findViewCached(R.id.filterDateRange)!!.setOnClickListener {
            findNavController().navigate(FilterNavigationActions.getDateFilterAction())
        }
    }


    override fun onItemSelected(filterOption: FilterOption) {
    }

    override fun onItemDeselected(filterOption: FilterOption) {
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateContactsSubtitle(isUpdate: Boolean) {
        if (isUpdate) {
            val selectedCount = contactsFilterViewModel.selectedContacts.size
            val selectedText =
                if (selectedCount > 0) {
                    resources.getQuantityString(
                        R.plurals.selected_contact,
                        selectedCount,
                        selectedCount
                    )
                } else ""
            val contactLabelView = findViewCached(R.id.filterContacts)!!.findViewById<TextView>(R.id.subTitleTextView)

            if (selectedText.isEmpty()) {
                contactLabelView.also { it.makeGone() }
            } else {
                contactLabelView.also {
                    it.text = selectedText
                    it.makeVisible()
                }
            }
        }
    }

    /**
     * filterViewModel is reset first, and each sub-filter view model is then cleared; the
     * observers in observeFilterValues carry those cleared values back into filterViewModel.
     */
    private fun resetAllFilters() {
        filterViewModel.resetFilters()
        filterUiViewModel.clearSelection()
        topicsFilterViewModel.clearSelection()
        dateFilterViewModel.clearSelection()
        contactsFilterViewModel.clearContacts()
        locationFilterViewModel.clearSelection()
    }

    /**
     * Data here flows from the sub-filter view models into filterViewModel. selectedList,
     * selectedSortOption and clearSignal each have two observers in this fragment, and every one
     * of them receives every value.
     */
    private fun observeFilterValues() {
        filterViewModel.filterScreen.observe(viewLifecycleOwner) { feedScreenMode ->
            filterUiViewModel.setScreen(feedScreenMode)
        }
        filterUiViewModel.selectedList.observe(viewLifecycleOwner) {
            filterUiViewModel.updateTitle()
        }
        // A new date choice refreshes the date label and is copied into filterViewModel, while a
        // custom range arrives separately through dateRange.
        dateFilterViewModel.selectedItem.observe(viewLifecycleOwner) { item ->
            dateFilterViewModel.updateSelectedLabel()
            filterViewModel.setSelectedFilterItem(item)
        }
        dateFilterViewModel.dateRange.observe(viewLifecycleOwner) { item ->
            filterViewModel.setDateRange(item)
        }
        sortFilterViewModel.selectedSortOption.observe(viewLifecycleOwner) { option ->
            sortFilterViewModel.updateLabels()
        }
        // The outlet selection is copied into filterViewModel, and the data source factory then
        // refreshes its own selection, which drives the outlet row's subtitle.
        contactsDataSourceFactory.mediaOutlets.observe(viewLifecycleOwner) { outlets ->
            filterViewModel.setSelectedMediaOutlets(outlets)
            // The outlet row's subtitle follows the outlets copied into filterViewModel.
            contactsDataSourceFactory.refreshSelection()
        }
        filterUiViewModel.selectedList.observe(viewLifecycleOwner) { list ->
            list?.let { selectedList ->
                filterViewModel.selectFilterItems(selectedList)
            }
        }
        sentimentFilterViewModel.sentimentsState.observe(viewLifecycleOwner) { result ->
            sentimentFilterViewModel.updateSelectedCountLabel()
            // The count label refreshes on every emission, but the sentiments are passed to
            // filterViewModel only when contentIfNotHandled yields a value.
            result.contentIfNotHandled?.let { sentiments ->
                filterViewModel.setSelectedSentiments(sentiments)
            }
        }
        locationFilterViewModel.getSelectedLocations().observe(viewLifecycleOwner) { locations ->
            filterViewModel.setSelectedLocations(locations)
            locationFilterViewModel.updateSelectionSummary()
        }
        // Whatever value clearSignal carries, the contacts subtitle is refreshed and the current
        // contacts are copied into filterViewModel.
        contactsFilterViewModel.clearSignal.observe(viewLifecycleOwner) {
            updateContactsSubtitle(true)
            filterViewModel.setSelectedContacts(contactsFilterViewModel.selectedContacts)
        }
        sortFilterViewModel.selectedSortOption.observe(viewLifecycleOwner) { option ->
            filterViewModel.setSortOption(option)
        }
        sortFilterViewModel.selectedSortOrder.observe(viewLifecycleOwner) { option ->
            sortFilterViewModel.updateLabels()
            // A null sort order still refreshes the labels but leaves filterViewModel's order
            // unchanged.
            option?.let {
                filterViewModel.setSortOrder(it)
            }
        }
        topicsFilterViewModel.selectedTopics.observe(viewLifecycleOwner) { topics ->
            filterViewModel.setSelectedTopics(topics)
            topicsFilterViewModel.updateSelectedCountMessage()
        }
    }

    /**
     * Data here flows the opposite way, from filterViewModel's live data into each sub-filter view
     * model, so restored or reloaded filter state appears in the sub-filter screens.
     */
    private fun observeFilterState() {
        filterViewModel.filtersStateLive.observe(viewLifecycleOwner) { event ->
            (event.contentIfNotHandled)?.let {
                // Any unhandled event on filtersStateLive triggers a reload; the event's content
                // itself is not used.
                filterViewModel.reloadFilters()
            }
        }
        filterViewModel.sentimentsLive.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let { mediaList ->
                sentimentFilterViewModel.applySelection(mediaList)
            }
        }
        // The outlets are copied into a new ArrayList before being handed to the data source
        // factory.
        filterViewModel.mediaOutletsLive.observe(viewLifecycleOwner) { mediaList ->
            contactsDataSourceFactory.setSelectedMediaOutlets(ArrayList(mediaList))
        }
        // topicOrdersLive has a second observer below that posts the same value, so the topics
        // view model receives each topic order twice.
        filterViewModel.topicOrdersLive.observe(viewLifecycleOwner) { event ->
            topicsFilterViewModel.setSelectedTopics(event)
        }
        filterViewModel.contactsLive.observe(viewLifecycleOwner) { event ->
            contactsFilterViewModel.selectedContacts = event
            updateContactsSubtitle(true)
        }
        filterViewModel.currentFilterLive.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let { item ->
                dateFilterViewModel.selectItem(item)
            }
        }
        filterViewModel.selectedItemsLive.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let { mediaList ->
                filterUiViewModel.setPending(mediaList)
                filterUiViewModel.updateSelection(mediaList)
            }
        }
        filterViewModel.topicOrdersLive.observe(viewLifecycleOwner) { topicOrders ->
            topicsFilterViewModel.postSelectedTopics(topicOrders)
        }
        filterViewModel.locationsLive.observe(viewLifecycleOwner) { locationMap ->
            locationFilterViewModel.setSelectedLocations(locationMap)
        }
    }

    /**
     * An Applied outcome shows the topics row and a Reset outcome hides it; any other value leaves
     * its visibility unchanged.
     */
    private fun observeFilterOutcome() {
        filterViewModel.screenModeLive.observe(viewLifecycleOwner) { screenMode ->
            when (screenMode) {
                is FilterOutcome.Applied -> {
                    (findViewCached(R.id.filterTopics)!!).makeVisible()
                }

                is FilterOutcome.Reset -> {
                    (findViewCached(R.id.filterTopics)!!).makeGone()
                }
            }
        }
    }

    /**
     * Every observer here follows one rule: a non-empty text is written into the row's subtitle
     * and shown, while null or empty text hides the subtitle.
     */
    private fun observeFilterLabels() {
        contactsDataSourceFactory.outletLabel.observe(viewLifecycleOwner) { savedName ->
            if (!savedName.isNullOrEmpty()) {
                (findViewCached(R.id.filterOutlet)!!
                        .findViewById<TextView>(R.id.subTitleTextView)
                        .also { it.text = savedName }).makeVisible()
            } else {
                (findViewCached(R.id.filterOutlet)!!.findViewById<TextView>(R.id.subTitleTextView)).makeGone()
            }
        }
        locationFilterViewModel.getSelectionSummary().observe(viewLifecycleOwner) { summary ->
            findViewCached(R.id.filterLocation)!!.findViewById<TextView>(R.id.subTitleTextView).text = summary
            if (!summary.isNullOrEmpty()) (findViewCached(R.id.filterLocation)!!.findViewById<TextView>(R.id.subTitleTextView)).makeVisible() else (findViewCached(R.id.filterLocation)!!.findViewById<TextView>(R.id.subTitleTextView)).makeGone()
        }
        sentimentFilterViewModel.selectedCountText.observe(viewLifecycleOwner) { countText ->
            if (!countText.isNullOrEmpty()) {
                (findViewCached(R.id.filterSentiment)!!
                        .findViewById<TextView>(R.id.subTitleTextView)
                        .also { it.text = countText }).makeVisible()
            } else {
                (findViewCached(R.id.filterSentiment)!!.findViewById<TextView>(R.id.subTitleTextView)).makeGone()
            }
        }
        // A false signal leaves the contacts subtitle unchanged; only true recomputes it.
        contactsFilterViewModel.clearSignal.observe(viewLifecycleOwner) { isClear ->
            updateContactsSubtitle(isClear)
        }
        filterUiViewModel.title.observe(viewLifecycleOwner) { topic ->
            if (!topic.isNullOrEmpty()) {
                (findViewCached(R.id.filterMediaType)!!
                        .findViewById<TextView>(R.id.subTitleTextView)
                        .also { it.text = topic }).makeVisible()
            } else {
                (findViewCached(R.id.filterMediaType)!!.findViewById<TextView>(R.id.subTitleTextView)).makeGone()
            }
        }
        sortFilterViewModel.selectedSortOrderLabel.observe(viewLifecycleOwner) { label ->
            if (!label.isNullOrEmpty()) {
                (findViewCached(R.id.filterOrder)!!
                        .findViewById<TextView>(R.id.subTitleTextView)
                        .also { it.text = label }).makeVisible()
            } else {
                (findViewCached(R.id.filterOrder)!!.findViewById<TextView>(R.id.subTitleTextView)).makeGone()
            }
        }
        sortFilterViewModel.selectedSortLabel.observe(viewLifecycleOwner) { label ->
            if (!label.isNullOrEmpty()) {
                (findViewCached(R.id.filterSortBy)!!
                        .findViewById<TextView>(R.id.subTitleTextView)
                        .also { it.text = label }).makeVisible()
            } else {
                (findViewCached(R.id.filterSortBy)!!.findViewById<TextView>(R.id.subTitleTextView)).makeGone()
            }
        }
        dateFilterViewModel.selectedLabel.observe(viewLifecycleOwner) { label ->
            if (!label.isNullOrEmpty()) {
                (findViewCached(R.id.filterDateRange)!!
                        .findViewById<TextView>(R.id.subTitleTextView)
                        .also { it.text = label }).makeVisible()
            } else {
                (findViewCached(R.id.filterDateRange)!!.findViewById<TextView>(R.id.subTitleTextView)).makeGone()
            }
        }
        topicsFilterViewModel.message.observe(viewLifecycleOwner) { message ->
            if (!message.isNullOrEmpty()) {
                (findViewCached(R.id.filterTopics)!!.findViewById<TextView>(R.id.subTitleTextView).also {
                        it.text = message
                    }).makeVisible()
            } else {
                (findViewCached(R.id.filterTopics)!!.findViewById<TextView>(R.id.subTitleTextView)).makeGone()
            }
        }
    }

    override fun onTopicOrderChanged(selectedTopics: List<TopicOrderData>) {}

    override fun onTopicOrderApplied(selectedTopics: List<TopicOrderData>) {
        // toCollection copies the topics into a new ArrayList, so later changes to the caller's
        // list do not reach the view model.
        topicsFilterViewModel.postSelectedTopics(selectedTopics.toCollection(ArrayList()))
    }
}
