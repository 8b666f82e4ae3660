/*
 * Shows the topics tab: a list of topics and groups with progress, empty and error views, a search
 * bar, swipe-to-refresh and a multi-select action mode on the toolbar. Rendering is a chain of
 * LiveData observers. A Content2 value from filteredAllTopics renders the list and asks for topic
 * counts. A count update then renders again, or first loads the last-visited data, whose observer
 * renders once it arrives. Selection mode is switched from sharedViewModel and runs through the
 * ActionMode callbacks. onViewCreated must build the adapter before any observer that uses it is
 * registered.
 */
package com.dalvitor.mediaportal.presentation.main.topics

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.get
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.feed3.SwipeState
import app.topics.MoveTopicToGroupFragmentDirections
import app.topics.OperationResult
import app.topics.TopicItemListener
import app.topics.TopicListDisplay
import app.topics.TopicNavigation
import app.topics.TopicOrderAdapter
import app.topics.TopicOrderState
import app.topics.TopicsFragment2
import app.topics.UiState
import app.topics.VisitedTopicsState
import app.util.Result
import app.util.allowTouches
import app.util.makeGone
import app.util.makeVisible
import app.util.setLightStatusBar
import app.util.showMessageDialog
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.domain.models.TopicOrderData
import com.dalvitor.mediaportal.domain.models.TopicType
import com.dalvitor.mediaportal.domain.models.removeSubTopics

class TopicsFragment : TopicsFragment2(), ActionMode.Callback,
    SwipeRefreshLayout.OnRefreshListener {
    /**
     * First item of the selection action menu, stored and disabled each time the action mode is
     * prepared.
     */
    private var firstActionItem: MenuItem? = null

    /**
     * Re-renders the list once last-visited data is Loaded or Empty; on Error it hides the spinner
     * so it does not keep turning behind the error.
     */
    private fun observeTopicState() {
        topicsViewModel.topicsLastVisited.observe(viewLifecycleOwner) { topicsLastSeen ->
            when (topicsLastSeen) {
                is VisitedTopicsState.Loaded,
                VisitedTopicsState.Empty -> applyTopicList()
                is VisitedTopicsState.Error -> {
                    val progressBar =
                        requireView().findViewById<View>(R.id.progressbarLayout)
                    progressBar.makeGone()
                    errorComponent.showError(topicsLastSeen.exception, false)
                }
            }
        }
    }

    /**
     * Does nothing unless filteredAllTopics currently holds Content2; a null, Fetching, Empty or
     * Error value leaves the adapter as it is.
     */
    private fun applyTopicList() {
        val topicList = topicsViewModel.filteredAllTopics.value
        if (topicList != null && topicList is TopicOrderState.Content2) {
            val progressBar =
                requireView().findViewById<View>(R.id.progressbarLayout)
            progressBar.makeGone()
            // toMutableList makes a new list, so removing sub-topics below does not change the
            // list held in the state object.
            val items = topicList.topicOrder.toMutableList()
            topicsViewModel.apply {
                items.removeSubTopics()
                topicsAdapter.replaceTopicOrder(items)
            }
        }
    }

    /**
     * Each load starts only when its data is null or empty, so returning to the tab does not
     * refetch briefs or reset the flag default.
     */
    private fun loadTopicsIfEmpty() {
        if (topicsViewModel.briefs.isNullOrEmpty()) {
            topicsViewModel.loadBriefs()
        }
        if (topicsViewModel.getSharedUsers().isNullOrEmpty()) {
            topicsViewModel.applyFlagDefault()
        }
    }

    private fun setRefreshListener() {
        (requireView().findViewById<SwipeRefreshLayout>(
            R.id.swipeRefresh
        )).setOnRefreshListener(this)
    }

    /**
     * Passing true disables swipe, turns on adapter selection, darkens the status bar and starts
     * one action mode on the toolbar; passing false reverses each of these.
     */
    private fun applySelectionMode(isSelectionMode: Boolean) {
        eventBus.postEvent(SwipeState.SwipeEnableState(!isSelectionMode))
        topicsAdapter.setSelectionMode(isSelectionMode)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).invalidate()
        requireActivity().setLightStatusBar(!isSelectionMode)
        if (isSelectionMode) {
            // The null check stops a second action mode from starting while one is already open.
            if (actionMode == null) {
                actionMode = (requireView().findViewById<MaterialToolbar>(
                    R.id.toolbar
                )).startActionMode(this)
            }
        } else {
            // Finishing the mode calls onDestroyActionMode below; clearing the field lets the next
            // selection start a new mode.
            actionMode?.finish()
            actionMode = null
        }
    }

    /**
     * Shows a Message2 as a success message, then sets the value to null so that LiveData, which
     * re-delivers its last value to new observers, does not show it again.
     */
    private fun observeNavigation() {
        topicsViewModel.greetingData.observe(viewLifecycleOwner) { data ->
            data.let {
                when (it) {
                    is UiState.Message2 -> {
                        mainActivity.showSuccessMessage(it.message, false)
                        topicsViewModel.greetingData.value = null
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * A count update that is in progress or has succeeded renders the list only when last-visited
     * data is already Loaded. Otherwise it requests that data and leaves rendering to
     * observeTopicState.
     */
    private fun observeSearchState() {
        topicsViewModel.topicCountsLive.observe(viewLifecycleOwner) { updateCounts ->
            when (updateCounts) {
                is OperationResult.Success,
                OperationResult.InProgress -> {
                    if (topicsViewModel.topicsLastVisited.value is VisitedTopicsState.Loaded) {
                        applyTopicList()
                    } else {
                        topicsViewModel.loadTopicsLastVisited()
                    }
                }
                is OperationResult.Failure -> {
                    val progressBar =
                        requireView().findViewById<View>(R.id.progressbarLayout)
                    progressBar.makeGone()
                    errorComponent.showError(updateCounts.error, false)
                }
            }
        }
    }

    /**
     * Maps each TopicOrderState to the spinner, empty group, list or error view. Content2 is the
     * only state that renders rows or triggers further loads.
     */
    private fun observeTopicList() {
        topicsViewModel.filteredAllTopics.observe(viewLifecycleOwner) {
            when (it) {
                is TopicOrderState.Fetching -> {
                    val progressBar =
                        requireView().findViewById<View>(R.id.progressbarLayout)
                    progressBar.makeVisible()
                    val empty = requireView().findViewById<ConstraintLayout>(R.id.emptyGroup)
                    empty.makeGone()
                }
                is TopicOrderState.Content2 -> {
                    val dismissResult = topicsViewModel.dismissEvent.value
                    // Example: a dismissEvent of Result.Success(true) reloads the topics and
                    // clears the selection instead of rendering; Success(false), an error or null
                    // goes on to render.
                    if (topicsViewModel.dismissEvent.value is Result.Success<*> && (dismissResult as? Result.Success<Boolean>)?.data == true) {
                        topicsViewModel.loadTopics()
                        topicsViewModel.resetSelection()
                    } else {
                        applyTopicList()
                        val searchLayout =
                            requireView().findViewById<ConstraintLayout>(R.id.searchBarLayout)
                        // Counts are requested only while the search bar is not visible.
                        if (searchLayout.visibility != View.VISIBLE) {
                            // Ids come from topicsList; if it is null, an empty id list is sent.
                            val ids = arrayListOf<Int>()
                            topicsViewModel.topicsList.value?.let { value ->
                                ids.addAll(value.map { topic -> topic.topicId })
                            }
                            topicsViewModel.updateTopicCounts(ids)
                        }
                    }
                }
                is TopicOrderState.Empty -> {
                    val empty = requireView().findViewById<ConstraintLayout>(R.id.emptyGroup)
                    empty.makeVisible()
                    val progressBar =
                        requireView().findViewById<View>(R.id.progressbarLayout)
                    progressBar.makeGone()
                }
                is TopicOrderState.Error -> {
                    val progressBar =
                        requireView().findViewById<View>(R.id.progressbarLayout)
                    progressBar.makeGone()
                    errorComponent.showError(
                        it.exception,
                        false
                    )
                }
            }
        }
    }

    /**
     * Builds the adapter with three callback objects and attaches it to the RecyclerView. The item
     * animator is set to null so row updates are not animated.
     */
    override fun setUpViews() {
        topicsAdapter = TopicOrderAdapter(arrayListOf(),
            object : TopicListDisplay {
                // Zeroes the new-item count of the first topic with this id. Because forEach is
                // inline, the return exits markTopicSelected itself, so later topics with the same
                // id keep their counts.
                override fun markTopicSelected(topicId: Int) {
                    topicsViewModel.topicsList.value?.let { topicList ->
                        topicList.forEach {
                            if (it.topicId == topicId) {
                                it.topicNewCount = 0
                                return
                            }
                        }
                    }
                }

                override fun getNewFeedCountForTopic(id: Int): Int {
                    return topicsViewModel.getNewCount(id)
                }

                override fun countSelectedInGroup(id: Int): Int {
                    return topicsViewModel.getGroupTopicCount(id)
                }

                override fun getNewFeedCountForGroup(id: Int): Int {
                    return topicsViewModel.getNewTopicCount(id)
                }
            }, object : TopicOrderAdapter.TopicSelectListener {
                // The group must be selected in the view model before navigating, since the
                // destination receives no arguments here.
                override fun onTopicClick(topicOrderData: TopicOrderData) {
                    topicsViewModel.selectGroup(topicOrderData.id)
                    val directions = TopicNavigation.toTopicGroup()
                    findNavController().navigate(directions)
                }

                // Opens every topic in topicsList whose id matches, passing the current view and
                // the topic's name.
                override fun onTopicChecked(topicId: Int) {
                    topicsViewModel.topicsList.value?.let { list ->
                        list.forEach {
                            if (it.topicId == topicId) {
                                topicsViewModel.openTopic(
                                    requireView(),
                                    it,
                                    it.topicName
                                )
                            }
                        }
                    }
                }

            },
            object : TopicItemListener {
                // Runs only while an action mode is open. With no selection every action item is
                // disabled and the placeholder title is shown. Otherwise items are enabled and the
                // title is the count, e.g. 3 selected gives "3".
                override fun onItemClick(
                    view: View,
                    position: Int
                ) {
                    actionMode?.let {
                        if (topicsAdapter.selectedCount == 0) {
                            actionMode?.menu?.let {
                                for (i in 0 until it.size()) {
                                    it[i].isEnabled = false
                                }
                            }
                            it.title = getString(R.string.select_items)
                        } else {
                            actionMode?.menu?.let {
                                for (i in 0 until it.size()) {
                                    it[i].isEnabled = true
                                }
                            }
                            it.title = topicsAdapter.selectedCount.toString()
                        }
                    }
                }

                // This listener's onRefresh is separate from the fragment's swipe onRefresh; it
                // only shows the maximum-selection dialog, and its OK action does nothing.
                override fun onRefresh() {
                    requireContext().showMessageDialog(
                        getString(R.string.topic_maximum_select_title),
                        getString(R.string.topic_maximum_select_message),
                        getString(R.string.ok)
                    ) { }
                }

            })
        (requireView().findViewById<RecyclerView>(R.id.recyclerView)).adapter =
            topicsAdapter
        (requireView().findViewById<RecyclerView>(R.id.recyclerView)).itemAnimator =
            null
    }

    /**
     * The clear button hides the search bar. Each text change filters by the whole current text,
     * and the toolbar handles the options and search items.
     */
    override fun setUpObservers() {
        (requireView().findViewById<ImageButton>(R.id.clearSearch)).setOnClickListener {
            showSearchBar(false)
        }
        (requireView().findViewById<EditText>(R.id.searchBarEditText)).addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Runs on every keystroke with the full text, not just the changed part.
                    topicsViewModel.filterAllTopics(s.toString())
                }
            })
        (requireView().findViewById<MaterialToolbar>(
            R.id.toolbar
        )).setOnMenuItemClickListener { item ->
            when (item.itemId) {
                // The options menu is told whether the adapter currently has no rows.
                R.id.action_topic_option -> {
                    val isEmpty = topicsAdapter.topicOrder.isEmpty()
                    showTopicsMenu(isEmpty)
                }
                R.id.action_topic_search -> {
                    showSearchBar()
                    topicsViewModel.trackTopicsSearch()
                }
            }

            // Returning true marks every toolbar menu click as handled, including item ids not
            // matched above.
            true
        }
    }

    /**
     * The swipe indicator is cleared at once instead of waiting for the load; the reload's
     * progress then shows through the Fetching state's progress layout.
     */
    override fun onRefresh() {
        (requireView().findViewById<SwipeRefreshLayout>(
            R.id.swipeRefresh
        )).isRefreshing = false
        topicsViewModel.loadTopics()
    }

    /**
     * Registers all view-model observers on the view lifecycle, so they stop when the view is
     * destroyed.
     */
    fun observeViewModel() {
        observeTopicList()
        observeSearchState()
        observeTopicState()
        sharedViewModel.setQueryLiveDataResult.observe(viewLifecycleOwner) {
            applySelectionMode(it)
        }
        topicsViewModel.feedUpdates.observe(viewLifecycleOwner) {
            renderDeleteState(it)
        }
        observeNavigation()
    }

    /**
     * Delete keeps only selected ids found in topicsList and opens the dialog only if at least one
     * matches. Move passes the selected ids and then posts false to sharedViewModel. The method
     * returns false in every case.
     */
    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.delete_topics -> {
                // Example: selectedTopics holding ids 4 and 9, with only 4 present in topicsList,
                // sends a one-topic list to the delete dialog.
                val items: java.util.ArrayList<Topic> = arrayListOf()
                val ids = topicsAdapter.selectedTopics.values.map {
                    it.id
                }
                topicsViewModel.topicsList.value?.filter {
                    ids.contains(it.topicId)
                }?.let {
                    items.addAll(it)
                    if (items.isNotEmpty()) {
                        showDeleteTopicDialog(
                            allAdministrators(items),
                            items,
                            TopicType.UN_GROUP.topicTypeName
                        )
                    }
                }
            }
            R.id.move_topics -> {
                val directions = MoveTopicToGroupFragmentDirections.actionMoveTopicToGroup(
                    topicsAdapter.selectedTopics.values.map {
                        it.id
                    }.toIntArray()
                )
                findNavController().navigate(directions)
                sharedViewModel.postQueryReady(false)
            }
        }
        return false
    }

    /**
     * Inflates the selection menu, shows the placeholder title and hides the create button;
     * returning true lets the mode start.
     */
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        mode?.menuInflater?.inflate(R.menu.topics_selected_action_menu, menu)
        mode?.title = getString(R.string.select_items)
        (requireView().findViewById<FloatingActionButton>(
            R.id.fabCreateTopic
        ))?.hide()
        return true
    }

    /**
     * Uses the nullable view, so it runs without error if the view is already gone when the mode
     * ends.
     */
    override fun onDestroyActionMode(mode: ActionMode?) {
        (view?.findViewById<FloatingActionButton>(
            R.id.fabCreateTopic
        ))?.show()
        sharedViewModel.postQueryReady(false)
    }

    /**
     * The search bar is hidden whenever the fragment pauses, so it is closed again when the tab
     * comes back.
     */
    override fun onPause() {
        super.onPause()
        showSearchBar(false)
    }

    /**
     * Disables the first action item until something is selected; onItemClick enables it again.
     * The mode is reported as prepared only when actionMode is set.
     */
    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        menu?.let {
            it.getItem(0)?.let { item ->
                item.isEnabled = false
                firstActionItem = item
            }
        }
        return actionMode != null
    }

    /**
     * Each resume allows touches again, resets the adapter's changed flag, leaves edit mode and
     * records a screen view.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()
        activity?.allowTouches()
        topicsAdapter.setChanged(changed = false)
        topicsViewModel.setEditMode(false)
        topicsViewModel.trackTopicsScreen()
    }

    /**
     * The keyword is cleared before the search observers are attached. setUpViews runs before the
     * observers because their callbacks use topicsAdapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        topicsViewModel.setKeyword(null)
        setUpViews()
        setUpObservers()
        bindCreateButton()
        observeViewModel()
        applyStatusBarInset()
        // The tab draws its own toolbar: the activity's action bar is hidden.
        mainActivity.supportActionBar?.hide()
        // Runs after the observers are registered, so any data these loads produce reaches them.
        loadTopicsIfEmpty()
        (requireView().findViewById<FloatingActionButton>(
            R.id.fabCreateTopic
        ))?.isEnabled = true

        setRefreshListener()
        // Topics load only when none are cached, so a recreated view reuses the list already held
        // in the view model.
        if (topicsViewModel.topicsList.value == null) {
            topicsViewModel.loadTopics()
        }
    }
}
