package com.dalvitor.mediaportal.presentation.main.topics

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.domain.models.TopicGroup
import com.dalvitor.mediaportal.domain.models.TopicOrderData
import app.base.BaseFragment
import app.topics.MoveTopicToGroupFragmentArgs
import app.topics.TopicGroupAdapter
import app.topics.TopicGroupSelectListener
import app.topics.TopicGroupState
import app.topics.TopicOrderState
import app.topics.TopicProvider
import app.topics.TopicViewModel
import app.topics.UiState
import unnamed.setOnThrottledClickListener
import app.util.allowTouches
import app.util.dpToPx
import app.util.blockTouches
import app.util.makeGone
import app.util.makeVisible

class MoveTopicToGroupFragment: BaseFragment() {
    private val viewModel by activityViewModels<TopicViewModel> { viewModelFactory }

    private val navArgs by navArgs<MoveTopicToGroupFragmentArgs>()

    private lateinit var selectTopicGroupRvAdapter: TopicGroupAdapter

    private val appCompatActivity by lazy { activity as AppCompatActivity }

    private val topicsToMove = mutableListOf<Topic>()
    private var selectedGroup: TopicGroup? = null
    override val layoutId: Int
        get() = R.layout.fragment_move_topic_to_group

    /**
     * Remembers the group the topics currently belong to, if the arguments name one.
     */
    private fun preselectGroup() {
        // Ids of zero or below mean the topics are ungrouped. An id that matches no group also
        // leaves selectedGroup null.
        if (navArgs.topicGroupId > 0) {
            viewModel.topicGroups.firstOrNull { it.id == navArgs.topicGroupId }?.let {
                selectedGroup = it
            }
        }

    }

    /**
     * Collects the topics whose ids were passed in the arguments into `topicsToMove`.
     */
    private fun loadTopicsToMove() {
        // Only if args has selected topic IDs
        val selectedIds = navArgs.selectedTopicIds.toList()
        // Retrieve the list of all topics.
        val allTopics = viewModel.topicsList.value
        // Uses a one-time snapshot of topicsList. If it is null or empty at creation, topicsToMove
        // stays empty and is never refilled.
        if (selectedIds.isNotEmpty() && allTopics?.isNotEmpty() == true) {
            // Filter to get only topics that are in the selected list.
            val selectedTopics = allTopics.filter { selectedIds.contains(it.topicId) }
            // Keeps the order of allTopics, not of selectedIds. A repeated id still yields each
            // topic once.
            topicsToMove.addAll(selectedTopics)
        }
    }

    /**
     * Once the move has succeeded, resets the group result, hides the progress bar and navigates up.
     */
    private fun handleMoveState(state: TopicOrderState?, message: UiState?) {
        // Finishing needs both signals: topic order Content and a move Message. Both observers
        // call this method, so whichever of the two arrives second closes the screen.
        if (state is TopicOrderState.Content2 && message is UiState.Message2) {
            // The view model is shared across the activity, so a Success left in mediaTypeData
            // would be delivered again to a new observer. Clearing it to null sends later
            // observers to the ignored branch.
            viewModel.mediaTypeData.value = null
            val progress = requireView().findViewById<FrameLayout>(R.id.progressBar)
            progress.makeGone()
            findNavController().navigateUp()
        }
    }

    private fun setupFab() {
        requireView().findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            showCreateGroupDialog()
        }
    }


    /**
     * Observes the group creation result:
     * • Empty → block touches, show progress and hide the FAB
     * • Success → move the topics into the new group
     * • Failure → hide progress and show the error
     */
    @SuppressLint("VisibleForTests")
    private fun observeMoveResult() {
        viewModel.mediaTypeData.observe(viewLifecycleOwner) { result ->
            when (result) {
                is TopicGroupState.Empty -> {
                    // activity is null once the fragment is detached, so the call is skipped then.
                    activity?.let {
                        it.blockTouches()
                    }
                    val progress = requireView().findViewById<FrameLayout>(R.id.progressBar)
                    progress.makeVisible()
                    requireView().findViewById<FloatingActionButton>(R.id.fab).hide()
                }

                is TopicGroupState.Success -> {
                    if (topicsToMove.size >= 0) {
                        // Setting Idle first drops any Message from an earlier request. After
                        // this, only the reply to this move can satisfy handleMoveState, and the
                        // progress bar is shown.
                        viewModel.greetingData.value = UiState.Idle
                        // Update UI
                        viewModel.updateTopicGroupsDefault(
                            topicsToMove,
                            result.topicGroup,
                            selectedGroup
                        )
                    }
                }

                is TopicGroupState.Failure -> {
                    activity?.let {
                        it.allowTouches()
                    }
                    val progress = requireView().findViewById<FrameLayout>(R.id.progressBar)
                    progress.makeGone()
                    errorComponent.showError(result.exception)
                }

                else -> Unit
            }
        }
    }


    /**
     * Observes the move request state:
     * • Idle → show progress
     * • Message → finish once the topic order state is also done
     * • Failure → hide progress and show the error
     */
    private fun observeCreateState() {
        viewModel.greetingData.observe(viewLifecycleOwner) { createState ->
            when (createState) {
                is UiState.Idle -> {
                    val progress = requireView().findViewById<FrameLayout>(R.id.progressBar)
                    progress.makeVisible()
                }

                is UiState.Message2 -> {
                    // Reads the current topic order state instead of waiting for it, so the screen
                    // finishes here if Content already arrived.
                    handleMoveState(viewModel.filteredAllTopics.value, createState)
                }

                is UiState.Failure -> {
                    activity?.let {
                        it.allowTouches()
                    }
                    val progress = requireView().findViewById<FrameLayout>(R.id.progressBar)
                    progress.makeGone()
                    errorComponent.showError(createState.exception)
                }

                else -> Unit
            }
        }
    }


    /**
     * Sets up the progress-bar appearance.
     */
    private fun setupProgressBar() {
        requireView().findViewById<FrameLayout>(R.id.progressBar)
            .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.neutral_0_a84))
        requireView().findViewById<FrameLayout>(R.id.progressBar).apply {
            val padBottom = paddingBottom
            val padRight = paddingRight
            val padLeft = paddingLeft
            // Only the top padding is changed, to 80dp converted to pixels. The other three sides
            // keep their layout values.
            val paddingTop = dpToPx(requireContext(), 80f)
            setPadding(
                padLeft,
                paddingTop.toInt(),
                padRight,
                padBottom
            )
        }

        // Raises the overlay above sibling views with lower elevation so it covers the list and
        // the FAB.
        requireView().findViewById<FrameLayout>(R.id.progressBar).elevation = 20f
    }


    /**
     * Shows the "No Group" row only if the topics currently belong to a group;
     * tapping it removes them from that group.
     */
    private fun setupNoGroupRow() {
        // Initially hide row
        requireView().findViewById<View>(R.id.rowNoGroup).makeGone()
        if (selectedGroup != null) {
            requireView().findViewById<View>(R.id.rowNoGroup).makeVisible()
            requireView().findViewById<View>(R.id.rowNoGroup).setOnClickListener {
                // No newGroupId is given, so the topics are only taken out of selectedGroup.
                viewModel.greetingData.value = UiState.Idle
                viewModel.updateTopicGroupsDefault(
                    topicsToMove,
                    null,
                    selectedGroup
                )
            }
        }
    }


    /**
     * Observes the topic order state:
     * • Content → finish once the move request state is also done
     * • Error → hide progress and show the error
     */
    private fun observeMoveStatus() {
        viewModel.filteredAllTopics.observe(viewLifecycleOwner) { moveState ->
            when (moveState) {
                is TopicOrderState.Content2 -> {
                    // Mirrors the Message branch. If the move Message came first, this Content
                    // completes the pair.
                    handleMoveState(moveState, viewModel.greetingData.value)
                }

                is TopicOrderState.Error -> {
                    activity?.let {
                        it.allowTouches()
                    }
                    val progress = requireView().findViewById<FrameLayout>(R.id.progressBar)
                    progress.makeGone()
                    errorComponent.showError(moveState.exception)
                }

                else -> {
                    // other states are ignored
                }
            }
        }
    }


    private fun setupCreateButton() {
        requireView().findViewById<View>(R.id.createGroupButton).setOnClickListener {
            showCreateGroupDialog()
        }
    }


    private fun showCreateGroupDialog() {
        val builder = AlertDialog.Builder(requireContext())
        val dialogLayout =
            layoutInflater.inflate(R.layout.dialog_create_topic_group, null)

        val etInput = dialogLayout.findViewById<TextInputEditText>(
            R.id.newGroupTextInputEditText
        )
        val tvCancel = dialogLayout.findViewById<TextView>(R.id.tvCancel)
        val tvMove = dialogLayout.findViewById<TextView>(R.id.tvMove)

        etInput.hint = getString(R.string.name)
        builder.setTitle(getString(R.string.title_new_topic_group))
        builder.setMessage(getString(R.string.description_new_topic_group_name))

        etInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // A name of only spaces keeps Move disabled, matching the trim applied before
                // creating the group.
                if (s.toString().trim().isNotEmpty()) {
                    tvMove.isEnabled = true
                    tvMove.setTextColor(this@MoveTopicToGroupFragment.resources.getColor(R.color.blue_800_base, null))
                } else {
                    tvMove.isEnabled = false
                    tvMove.setTextColor(this@MoveTopicToGroupFragment.resources.getColor(R.color.neutral_700_base, null))
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        builder.setView(dialogLayout)
        val dialog = builder.create()
        dialog.show()

        tvMove.setOnThrottledClickListener({
            // Disabled at once so a second tap cannot submit the name twice while the dialog
            // closes.
            tvMove.isEnabled = false
            val newName = etInput.text.toString().trim()

            // The name is trimmed and compared ignoring case, so " sports " counts as taken when
            // "Sports" exists.
            val nameExists = viewModel.topicGroups
                .any { it.name.equals(newName, ignoreCase = true) }

            if (nameExists) {
                showNameTakenDialog()
            } else {
                viewModel.createGroup(newName)
            }
            // Dismissed on both paths; the name-taken notice is a separate dialog.
            dialog.dismiss()
        })

        tvCancel.setOnClickListener {
            dialog.dismiss()
        }
    }


    private fun showNameTakenDialog() {
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.title_name_taken))
            .setMessage(getString(R.string.description_name_taken))
            .setPositiveButton(R.string.ok, null)
            .create()
            .show()
    }


    /**
     * RecyclerView Setup:
     * • Show only those groups that actually have topics (count > 0), sorted by name,
     *   without the group the topics currently belong to
     * • Tapping a group moves the topics into it
     */
    private fun setUpRecyclerView() {
        // 1) Filter groups: keep only those with group topic count > 0

        val sortedGroups = viewModel.topicGroups.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.name })

        // Sorting happens before filtering, so the visible list stays in case-insensitive name
        // order. For example, "alpha", "Beta", "gamma" keep that order.
        val groups: MutableList<TopicGroup> = sortedGroups
            .filter { viewModel.getGroupTopicCount(it.id) > 0 }
            .toMutableList()

        // Removes the element equal to selectedGroup, so the current group is never offered as a
        // destination.
        selectedGroup?.let { groups.remove(it) }
        // 2) TopicProvider: given groupId and search text, return TopicOrderData for that group
        val topicProvider = object : TopicProvider {
            override fun getSubTopics(topicGroupId: Int, searchText: String): List<TopicOrderData> {
                // The search text is not applied
                return viewModel.filterTopics(topicGroupId, "")
            }
        }

        val onGroupSelectListener = object : TopicGroupSelectListener {
            override fun onTopicGroupSelected(topicGroupId: Int) {
                if (topicsToMove.size >= 0) {
                    viewModel.greetingData.value = UiState.Idle
                    // Update UI
                    val selectedTopicGroup = viewModel.topicGroups.find { it.id == topicGroupId }
                    if (selectedTopicGroup != null) {
                        // The existing group is passed as a new TopicGroup built from id and name
                        // only. Any other fields take their constructor defaults.
                        viewModel.updateTopicGroupsDefault(topicsToMove, selectedTopicGroup, selectedGroup?.let { TopicGroup(id = it.id, name = it.name) })
                    }
                }
            }

        }

        // 3) Initialize adapter
        selectTopicGroupRvAdapter = TopicGroupAdapter(groups, topicProvider, onGroupSelectListener)

        // 4) Attach to RecyclerView
        requireView().findViewById<RecyclerView>(R.id.selectTopicGroupRv).apply {
            adapter = selectTopicGroupRvAdapter

        }
        // Without an item animator, rows update without change animations.
        requireView().findViewById<RecyclerView>(R.id.selectTopicGroupRv).itemAnimator = null
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate, once per fragment instance, so addAll never duplicates the list. It
        // must come before onViewCreated, which builds the list and the "No Group" row from
        // selectedGroup.
        loadTopicsToMove()
        preselectGroup()
    }

    override fun onStart() {
        super.onStart()
        // Both the support and the framework action bar are hidden because this screen draws its
        // own toolbar.
        val actionBar = appCompatActivity.supportActionBar
        actionBar?.hide()

        val actionBarCompat = appCompatActivity.actionBar
        actionBarCompat?.hide()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyStatusBarInset()

        // 1) Initialize UI components (progress bar, RecyclerView, etc.)
        setupProgressBar()
        setUpRecyclerView()
        setupFab()

        // 2) Show the "No Group" row if the topics are currently grouped
        setupNoGroupRow()

        // 3) Register observers for create-and-move UI
        observeMoveResult()      // A) Group creation result
        observeCreateState()     // B) Move request state
        observeMoveStatus()      // C) Topic order state

        // 4) Wire up toolbar navigation
        view.findViewById<MaterialToolbar>(R.id.toolbar)
            .setNavigationOnClickListener { findNavController().navigateUp() }

        // 5) Wire up “Create Group” button to show dialog
        setupCreateButton()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
