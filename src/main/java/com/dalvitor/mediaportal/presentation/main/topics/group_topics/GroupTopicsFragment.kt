/*
 * Shows the topics of one topic group and lets the user search them, refresh them, rename or
 * delete the group, and select topics to delete or move. onViewCreated builds the adapter in
 * setUpViews, wires the toolbar and search bar in setUpObservers, then subscribes to view-model
 * LiveData in observeViewModel. Selection mode is driven through sharedViewModel: the action
 * sheet's primary action posts true, the setQueryLiveDataResult observer calls setSelectionMode,
 * and closing the ActionMode posts false. Most state lives in topicsViewModel and topicsAdapter,
 * which are shared with the base class.
 */
package com.dalvitor.mediaportal.presentation.main.topics.group_topics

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
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.domain.models.TopicOrderData
import com.dalvitor.mediaportal.domain.models.TopicType
import app.topicgroup.RenameGroupFragment
import app.topics.MoveTopicToGroupFragmentDirections
import app.topics.TopicItemListener
import app.topics.TopicListDisplay
import app.topics.TopicOrderAdapter
import app.topics.TopicOrderState
import app.topics.TopicUpdateState
import app.topics.TopicsFragment2
import app.topics.UiState
import app.topics.ui.TopicGroupActionSheet
import app.util.Resource
import app.util.Result
import app.util.allowTouches
import app.util.dpToPxSystem
import app.util.makeGone
import app.util.makeVisible
import app.util.setNavigationEnabled
import app.util.showMessageDialog
import app.feed3.SwipeState

/**
 * Acts as its own ActionMode callback for multi-select and its own swipe-to-refresh listener.
 */
class GroupTopicsFragment : TopicsFragment2(), ActionMode.Callback, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Replaced with a new sheet on every showTopicGroupMenu call, so it always holds the latest
     * instance.
     */
    private lateinit var topicGroupMenuBottomSheetDialog: TopicGroupActionSheet

    /**
     * The cast runs on first access, in onStart, and fails there if the host is not an
     * AppCompatActivity.
     */
    private val hostActivity by lazy { activity as AppCompatActivity }

    override fun setUpViews() {
        val listener = object : TopicListDisplay {
            override fun markTopicSelected(topicId: Int) {
                // Mutates the matching topic object in place and does not set a new LiveData
                // value, so observers are not notified.
                topicsViewModel.topicsList.value?.find { it.topicId == topicId }?.apply {
                    topicNewCount = 0
                }
            }

            override fun getNewFeedCountForTopic(topicId: Int): Int {
                return topicsViewModel.getNewCount(topicId)
            }

            // Always reports zero on this screen, whatever group id is passed.
            override fun getNewFeedCountForGroup(topicGroupId: Int): Int {
                return 0
            }

            // Always returns zero, the same as the group new-count above.
            override fun countSelectedInGroup(topicGroupId: Int): Int {
                return 0
            }
        }

        topicsAdapter = TopicOrderAdapter(
            arrayListOf(),
            listener,
            object : TopicOrderAdapter.TopicSelectListener {
                // Calls showTopicView for every topic whose id matches, so duplicated ids would
                // open it more than once.
                override fun onTopicChecked(topicId: Int) {
                    topicsViewModel.topicsList.value?.forEach {
                        if (it.topicId == topicId) topicsViewModel.showTopicView(requireView(), it)
                    }
                }

                override fun onTopicClick(topicOrderData: TopicOrderData) {

                }
            },
            object : TopicItemListener {
                // Runs only while an ActionMode is active. For example, with 3 topics selected the
                // title becomes "3" and every menu item is enabled; with 0 selected the title
                // reverts to the select-items prompt and every item is disabled.
                override fun onItemClick(view: View, position: Int) {
                    actionMode?.apply {
                        val text = if (topicsAdapter.selectedCount == 0) {
                            actionMode?.menu?.apply {
                                for (i in 0 until size()) {
                                    getItem(i).isEnabled = false
                                }
                            }
                            getString(R.string.select_items)
                        } else {
                            actionMode?.menu?.apply {
                                for (i in 0 until size()) {
                                    getItem(i).isEnabled = true
                                }
                            }
                            topicsAdapter.selectedCount.toString()
                        }
                        title = text
                    }
                }

                // The adapter reports through this callback by showing the maximum-selection
                // dialog; its OK handler is empty, so the dialog only closes.
                override fun onRefresh() {
                    requireContext().showMessageDialog(
                        getString(R.string.topic_maximum_select_title),
                        getString(R.string.topic_maximum_select_message),
                        getString(R.string.ok)
                    ) { }
                }
            }
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = topicsAdapter
        // A null item animator turns off RecyclerView change animations for the list.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun setUpObservers() {
        requireView().findViewById<ImageButton>(R.id.btn_back).setOnClickListener { showSearchBar(false) }
        requireView().findViewById<EditText>(R.id.searchBarEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Filters on every keystroke. A null sequence would become the string "null",
                // because Kotlin's toString on a null reference returns that text.
                topicsViewModel.filterSubscribedTopics(p0.toString())
            }
        })

        with(requireView().findViewById<Toolbar>(R.id.toolbar)) {
            // The non-compat getDrawable with a null theme is the call that the SuppressLint
            // annotation covers.
            navigationIcon = resources.getDrawable(R.drawable.ic_back_grey, null)
            setNavigationOnClickListener {
                topicsViewModel.trackTopicsTap()
                findNavController().navigateUp()
            }

            setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.action_topic_search -> {
                        showSearchBar()
                        topicsViewModel.trackTopicsSearch()
                    }

                    // Passes true when the adapter holds no topic order.
                    R.id.action_topic_option -> showTopicGroupMenu(
                        topicsAdapter.topicOrder.isEmpty()
                    )
                }
                // Every item click is reported as consumed, including ids that match neither
                // branch.
                true
            }
        }
    }

    /**
     * The swipe spinner is cleared at once, so the swipe indicator does not show loading progress;
     * topicOrderLive states are rendered by the observer in observeViewModel.
     */
    override fun onRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing =
            false
        topicsViewModel.loadTopics()
    }

    private fun showTopicGroupMenu(isThereNoSelectedItem: Boolean) {
        // menuShown also guards the lateinit sheet, which is unassigned until the first call.
        // Dismissing first keeps two sheets from stacking.
        if (menuShown) {
            topicGroupMenuBottomSheetDialog.dismiss()
        }
        // The constructor flag is whether the adapter's topic order is empty, as computed by the
        // caller.
        topicGroupMenuBottomSheetDialog = TopicGroupActionSheet(isThereNoSelectedItem)
        topicGroupMenuBottomSheetDialog.apply {
            setPrimaryAction {
                // Only posts true; the fragment enters selection mode when setQueryLiveDataResult
                // delivers a value to the observer in observeViewModel.
                sharedViewModel.postQueryReady(true)
            }


            setSecondaryAction {
                // Nothing opens unless both a current group and a keyword text exist; the keyword
                // text is passed as the group's current name.
                topicsViewModel.currentGroup?.let { group ->
                    topicsViewModel.keywordText.value?.let { currentName ->
                        RenameGroupFragment.newInstance(group.id, currentName).apply {
                            // The rename dialog reports LOADING, SUCCESS and ERROR here, and each
                            // state shows or hides the shared progress overlay.
                            onRenameResult = { result ->
                                when (result.status) {
                                    Resource.Status.SUCCESS -> {
                                        // The label is required because inside apply on the
                                        // dialog, an unqualified requireView() would resolve to
                                        // the dialog fragment's view instead of this fragment's.
                                        this@GroupTopicsFragment.requireView().findViewById<View>(R.id.progressbarLayout).makeGone()
                                        result.data?.let {
                                            mainActivity.showErrorMessageWithGreyBackground(
                                                "Group renamed to '$it'"
                                            )
                                            // The new name is stored as the keyword, and topics
                                            // are reloaded after the confirmation message.
                                            topicsViewModel.setKeyword(it)
                                            topicsViewModel.loadTopics()
                                        }
                                    }

                                    Resource.Status.LOADING -> {
                                        this@GroupTopicsFragment.requireView().findViewById<View>(R.id.progressbarLayout).makeVisible()
                                    }

                                    Resource.Status.ERROR -> {
                                        this@GroupTopicsFragment.requireView().findViewById<View>(R.id.progressbarLayout).makeGone()
                                        // An error with a null message only hides the overlay and
                                        // shows no dialog.
                                        result.message?.let {
                                            showNameTakenDialog(it)
                                        }
                                    }
                                }
                            }
                        }.show(
                            requireActivity().supportFragmentManager,
                            RenameGroupFragment.tagName
                        )
                    }
                }
            }

            // Does nothing when there is no current group.
            setTertiaryAction {
                topicsViewModel.currentGroup?.let { group ->
                    showDeleteGroupDialog(group)
                }
            }

            show(this@GroupTopicsFragment.requireActivity().supportFragmentManager, "TopicGroupMenuBottomSheetDialog")
            // The flag is set here and never cleared in this class, so every later call dismisses
            // the previous sheet first.
            menuShown = true
        }
    }

    /**
     * Used only for rename errors, and shows the server-provided message under a fixed title.
     */
    private fun showNameTakenDialog(message: String) {
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.title_name_taken))
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .create()
            .show()
    }

    /**
     * Swiping, navigation and selection mode on the adapter are switched together, with swiping
     * and navigation disabled while selecting.
     */
    private fun setSelectionMode(isSelectionMode: Boolean) {
        eventBus.postEvent(SwipeState.SwipeEnableState(!isSelectionMode))
        topicsAdapter.setSelectionMode(isSelectionMode)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).invalidate()
        setNavigationEnabled(requireActivity(), !isSelectionMode)
        if (isSelectionMode) {
            // This guard stops a repeated true value from starting a second ActionMode on top of
            // the first.
            if (actionMode == null) {
                actionMode = requireView().findViewById<Toolbar>(R.id.toolbar).startActionMode(this)
            }
        } else {
            // Clearing the reference lets the next true value start a fresh ActionMode.
            actionMode?.finish()
            actionMode = null
        }
    }

    fun observeViewModel() {
        observeDeleteResult()
        // When topicOrderLive emits Fetching, Content2 or Error, the progress overlay and list are
        // updated to match.
        topicsViewModel.topicOrderLive.observe(viewLifecycleOwner) {
            when (it) {
                is TopicOrderState.Fetching -> {
                    requireView().findViewById<View>(R.id.progressbarLayout).makeVisible()
                    requireView().findViewById<ConstraintLayout>(R.id.emptyGroup).makeGone()
                }

                is TopicOrderState.Content2 -> {
                    requireView().findViewById<View>(R.id.progressbarLayout).makeGone()
                    // An empty order in a loaded group leaves the screen instead of showing an
                    // empty list.
                    if (it.topicOrder.isEmpty()) findNavController().navigateUp()
                    else topicsAdapter.replaceTopicOrder(it.topicOrder.toMutableList())
                }

                is TopicOrderState.Error -> {
                    requireView().findViewById<View>(R.id.progressbarLayout).makeGone()
                    errorComponent.showError(it.exception)
                }
                else -> {}
            }
        }
        topicsViewModel.keywordText.observe(viewLifecycleOwner) { title ->
            activity?.runOnUiThread {
                requireView().findViewById<Toolbar>(R.id.toolbar).title = title
            }
        }

        observeErrorMessages()

        sharedViewModel.setQueryLiveDataResult.observe(viewLifecycleOwner) {
            // Any emitted value directly toggles selection mode, including the false posted when
            // the ActionMode is destroyed.
            setSelectionMode(it)
        }

        topicsViewModel.feedUpdates.observe(viewLifecycleOwner) {
            // renderDeleteState is inherited; each feedUpdates value is passed to it unchanged.
            renderDeleteState(it)
        }
    }

    /**
     * Styles the progress overlay as a raised translucent layer before observing group deletion.
     * Idle is treated as in progress and shows the overlay; Done and Error hide it.
     */
    private fun observeDeleteResult() {
        requireView().findViewById<View>(R.id.progressbarLayout).elevation =
            7.dpToPxSystem()
        requireView().findViewById<View>(R.id.progressbarLayout)
            .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.neutral_0_a84))
        topicsViewModel.groupState.observe(viewLifecycleOwner) {
            when (it) {
                is TopicUpdateState.Done -> {
                    requireView().findViewById<View>(R.id.progressbarLayout).makeGone()
                    mainActivity.showErrorMessageWithGreyBackground(getString(R.string.success_group_deleted))
                }

                is TopicUpdateState.Idle -> {
                    requireView().findViewById<View>(R.id.progressbarLayout).makeVisible()
                }

                is TopicUpdateState.Error -> {
                    requireView().findViewById<View>(R.id.progressbarLayout).makeGone()
                    errorComponent.showError(it.exception)
                }

                else -> {}
            }
        }
    }

    private fun observeErrorMessages() {
        topicsViewModel.greetingData.observe(viewLifecycleOwner) {
            when (it) {
                is UiState.Message2 -> {
                    // The message is shown only when the view model is not editable, but it is
                    // cleared either way.
                    if (!topicsViewModel.isEditable())
                        mainActivity.showErrorMessageWithGreyBackground(it.message)
                    // Resetting the value to null keeps LiveData from redelivering the same
                    // message to a later observer; the resulting null emission falls into the else
                    // branch.
                    topicsViewModel.greetingData.value = null
                    topicsViewModel.setFilterApplied(false)
                }

                else -> Unit
            }
        }
    }

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.delete_topics -> {
                val topicList = arrayListOf<Topic>()
                // Selected ids are matched against topicsList, so selected ids missing from that
                // list are silently dropped.
                val selectedTopicIds = topicsAdapter.selectedTopics.map { it.value.id }
                topicsViewModel.topicsList.value?.filter {
                    selectedTopicIds.contains(it.topicId)
                }?.let { topicList.addAll(it) }

                // If none of the selected ids match, no dialog is shown.
                if (!topicList.isNullOrEmpty())
                    showDeleteTopicDialog(
                        allAdministrators(topicList),
                        topicList,
                        TopicType.UN_GROUP.topicTypeName
                    )
            }

            R.id.move_topics -> {
                topicsViewModel.currentGroup?.let { group ->
                    topicsAdapter.selectedTopics.map { it.value.id }.apply {
                        MoveTopicToGroupFragmentDirections.actionMoveTopicToGroup(
                            this.toIntArray(),
                            group.id
                        ).also { direction ->
                            findNavController().navigate(direction)
                        }
                        // Posting false after navigating ends selection mode through the shared
                        // flag.
                        sharedViewModel.postQueryReady(false)
                    }
                }
            }
        }
        // Always reports the click as unhandled, whichever item was tapped.
        return false
    }

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        mode?.menuInflater?.inflate(R.menu.topics_selected_action_menu, menu)
        mode?.title = getString(R.string.select_items)
        // The create button stays hidden while selecting and is shown again in
        // onDestroyActionMode.
        requireView().findViewById<FloatingActionButton>(R.id.fabCreateTopic).hide()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        topicsViewModel.setSelectedGroup(null)
        // Clearing groupState keeps a stale Done or Error from being replayed to the observer on
        // the next visit.
        topicsViewModel.groupState.value = null
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
        requireView().findViewById<FloatingActionButton>(R.id.fabCreateTopic).show()
        // Posting false sends the shared flag back to not-selecting, which triggers
        // setSelectionMode(false) through the observer.
        sharedViewModel.postQueryReady(false)
    }

    override fun onPause() {
        super.onPause()
        showSearchBar(false)
        // Paired with setKeywordChanged(true) in onResume, so the flag is true only while the
        // fragment is resumed.
        topicsViewModel.setKeywordChanged(false)
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        // The first action item starts disabled; onItemClick enables or disables all items as the
        // selection count changes.
        menu?.getItem(0)?.isEnabled = false
        return actionMode != null
    }

    override fun onResume() {
        super.onResume()
        activity?.let { it.allowTouches() }
        topicsViewModel.setEditMode(false)
        topicsViewModel.trackTopicsScreen()

        (topicsViewModel.topicOrderLive.value as? TopicOrderState)?.let {
            if (it is TopicOrderState.Content2) {
                topicsViewModel.fetchTopicCounts(it.topicOrder.map { data -> data.id })
            }
        }

        topicsViewModel.setKeywordChanged(true)
        // Each resume starts with the adapter marked unchanged.
        topicsAdapter.setChanged(false)
    }

    override fun onStart() {
        super.onStart()
        // The host's action bar is hidden so that this fragment's own toolbar is the only bar
        // shown.
        hostActivity.supportActionBar?.hide()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setUpViews has to run first, because later listeners and observers read topicsAdapter.
        setUpViews()
        setUpObservers()
        bindCreateButton()
        observeViewModel()
        requireView().findViewById<FloatingActionButton>(R.id.fabCreateTopic).isEnabled =
            true
        // Binding the callback to viewLifecycleOwner removes it when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            backPressedCallback
        )

        // After a successful save, the topic's new name is copied into the group order.
        if (topicsViewModel.getSaveResultEvent().value is Result.Success) {
            topicsViewModel.topicDetail.value?.apply {
                topicsViewModel.renameTopicOrder(topicId, topicName)
            }
        }
    }

    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            topicsViewModel.trackTopicsTap()
            // The callback disables itself before re-dispatching, so the back press goes to the
            // next handler instead of looping back here.
            isEnabled = false
            requireActivity().onBackPressed()
        }
    }
}
