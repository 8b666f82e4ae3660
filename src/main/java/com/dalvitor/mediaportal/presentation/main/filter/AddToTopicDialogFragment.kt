package com.dalvitor.mediaportal.presentation.main.filter

import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.topics.ui.TopicFilterAdapter
import app.feed.report.BaseFragment
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.domain.models.TopicOrderData
import com.dalvitor.mediaportal.domain.models.removeSubTopics
import kotlinx.android.synthetic.main.fragment_topics_filter.*
import app.listeners.OnTopicSelectListener
import app.topics.TopicLookup
import app.topics.TopicOrderState
import app.topics.TopicProvider
import app.util.hideSoftKeyboard
import app.util.makeGone
import app.util.makeVisible
import app.util.showSoftKeyboard

class AddToTopicDialogFragment(
  private val topicOrderState: TopicOrderState.Content2,
  private val allTopics: List<Topic>,
  private val onApplyAddItemToTopicListener: TopicFilterListener,
  private val selectedTopicId: Int?,
  private val onGetTopicsListener: TopicLookup?
) : BaseFragment() {

  private val layoutResId = R.layout.fragment_topics_filter

  override val layoutId: Int get() = layoutResId
  private val selectedTopics = arrayListOf<TopicOrderData>()
  private lateinit var topicsFilterAdapter: TopicFilterAdapter
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Set full-screen style for the dialog
    setStyle(DialogFragment.STYLE_NORMAL, R.style.export_full_screen_dialog_theme)
  }

  override fun onStart() {
    super.onStart()

    // Ensure the dialog takes the full screen size
    dialog?.let {
      // The dialog window exists only after the dialog is created, so it is sized here rather than
      // in onCreate.
      it.window?.setLayout(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
      )
      // Without this flag the window ignores the status bar colour set below.
      it.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

      // The getColor overload that takes a theme needs API 23, hence the version check.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        it.window?.let {window ->
          window.statusBarColor =
            this@AddToTopicDialogFragment.resources.getColor(R.color.white, null)
        }
      }
    }
  }

  /**
   * Called immediately after [onCreateView] has returned, but before any saved state has been restored into the view.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    setupToolbarListeners()
    setupSearch()
    setupAdapter()

    // The layout is shared with the topic filter screen, so the apply button's text is replaced
    // here.
    apply_filter_button.text = getString(R.string.add_to_topic)
  }

  /**
   * Sets up the toolbar and scroll listener for the header and scroll view.
   * Manages the visibility of the shadow view based on the scroll position.
   */
  private fun setupToolbarListeners() {
    // Toolbar
    toolbar.setNavigationOnClickListener { dismiss() }

    // Scroll monitoring for header and shadow view
    nsv.setOnScrollChangeListener { v: NestedScrollView?, _, scrollY, _, _ ->
      if (v == null) return@setOnScrollChangeListener
      // The shadow is hidden only at the exact bottom, where scrollY equals the child height minus
      // the viewport height. For example, a 1200px child in an 800px view hides it at scrollY 400.
      if (scrollY == v.getChildAt(0).measuredHeight - v.measuredHeight) {
        apply_button_view_shadow.makeGone()
      } else {
        apply_button_view_shadow.makeVisible()
      }
    }

    // Apply button listener
    apply_filter_button.setOnClickListener { applySelection() }
  }

  /**
   * Sets up the search functionality, including the search button, search input field,
   * and menu item click handling.
   */
  private fun setupSearch() {
    // Search
    ibSearchClose.setOnClickListener { setSearchMode(false) }

    // Search input
    searchBarEditText.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

      }

      /**
       * This method is called to notify you that, within `s`,
       * the `count` characters beginning at `start`
       * have just replaced old text that had length `before`.
       * It is an error to attempt to make changes to `s` from
       * this callback.
       */
      override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
        // Trimming makes whitespace-only input count as blank, which restores the full list.
        filterTopics(s.toString().trim())
      }

      override fun afterTextChanged(s: Editable?) {

      }
    })

    // toolbar menu item listener to activate search mode
    toolbar.setOnMenuItemClickListener { menuItem: MenuItem ->
      val id = menuItem.itemId
      if (id == R.id.action_topic_search) setSearchMode()
      // Every menu item is reported as handled, including ones other than search.
      true
    }
  }

  /**
   * Sets the search mode for the fragment, toggling between search UI and standard toolbar UI.
   *
   * @param searchMode `true` (the default) to show the search UI, `false` to show the standard toolbar UI.
   */
  private fun setSearchMode(searchMode: Boolean = true) {
    if (searchMode) {
      toolbar.visibility = View.GONE
      cslSearchBar.visibility = View.VISIBLE

      // Focus search input
      searchBarEditText.text.clear()
      searchBarEditText.requestFocus()
      requireActivity().showSoftKeyboard()
    } else {
      requireActivity().hideSoftKeyboard()
      toolbar.visibility = View.VISIBLE
      cslSearchBar.visibility = View.GONE

      searchBarEditText.text.clear()
    }
  }

  /**
   * Applies the selected topics by notifying the listener through the `onTopicsChanged` method
   * and closing the screen.
   */
  private fun applySelection() {
    // With no lookup the click does nothing and the dialog stays open. Ids are passed in the order
    // the topics were selected.
    val topics = onGetTopicsListener?.getTopicsByIds(selectedTopics.map { it.id }) ?: return
    onApplyAddItemToTopicListener.onTopicsChanged(topics, allTopics)
    dismiss()
  }

  /**
   * Filters the topics of the topic order state based on the given search text.
   * If the search text is blank, resets the adapter to show all topics.
   *
   * @param s The search text used to filter topics, based on the label of the topic.
   */
  private fun filterTopics(s: String) {
    if (!s.isBlank()) {
      val filteredTopics = arrayListOf<TopicOrderData>()
      // Matching is case-insensitive. A group is kept when any topic whose groupId equals its id
      // matches, even if the group's own label does not.
      for (topic in topicOrderState.topicOrder) {
        if (topic.id == selectedTopicId) continue
        if (topic.isTopicGroup()) {
          val isChildTopicFilter =
            topicOrderState.topicOrder.any {
              it.groupId == topic.id && it.id != selectedTopicId && it.label.contains(
                s,
                true
              )
            }
          if (isChildTopicFilter) filteredTopics.add(topic)
        } else if (topic.label.contains(s, true) && (topic.groupId ?: 0) < 0) {
          filteredTopics.add(topic)
        }
      }
      topicsFilterAdapter.updateFilter(
        filteredTopics,
        s
      )
    } else {
      // Blank text restores the top-level rows shown initially, without subtopics or the selected topic.
      val topics = topicOrderState.topicOrder.toMutableList()
      topics.removeSubTopics()
      topicsFilterAdapter.updateFilter(topics.filter { it.id != selectedTopicId }.toMutableList())
    }
  }

  /**
   * Sets up the adapter for displaying topics in the UI.
   */
  private fun setupAdapter() {
    var topics: MutableList<TopicOrderData> = topicOrderState.topicOrder.toMutableList()
    // Subtopics are removed from the top level. The adapter fetches them per group through
    // topicProvider below.
    topics.removeSubTopics()

    // Leave out the currently selected topic
    if (selectedTopicId != null)
      // A topic id that matches selectedTopicId is left out of the top-level rows.
      topics = topics.filter {
        it.id != selectedTopicId
      }.toMutableList()
    val onTopicSelectListener = object : OnTopicSelectListener {

      override fun isTopicSelected(topicId: Int): Boolean {
        return selectedTopics.any { it.id == topicId }
      }

      // Clicks toggle: a second click removes the topic. Ids not found in topicOrder are ignored.
      override fun onTopicSelected(topicId: Int) {
        val selectedTImportedTopic = selectedTopics.firstOrNull { it.id == topicId }
        if (selectedTImportedTopic == null) {
          val topic = topicOrderState.topicOrder.firstOrNull { it.id == topicId }
          topic?.let { selectedTopics.add(it) }
        } else selectedTopics.remove(selectedTImportedTopic)
      }
    }
    val topicProvider = object : TopicProvider {
      override fun getSubTopics(topicGroupId: Int, searchText: String): List<TopicOrderData> {
        // The selected topic is also excluded from the child lists of each group.
        return if (selectedTopicId != null)
          topicOrderState.filterTopics(topicGroupId, searchText, listOf(selectedTopicId))
        else topicOrderState.filterTopics(topicGroupId, searchText)
      }
    }

    topicsFilterAdapter = TopicFilterAdapter(
      topics, topicProvider,
      onTopicSelectListener
    )
    rvRecipients.adapter = topicsFilterAdapter
  }

  companion object {

    /**
     * Creates and displays an instance of `AddToTopicDialogFragment` with the specified parameters.
     *
     * @param fragmentManager The [FragmentManager] used to manage the dialog fragment.
     * @param topicOrderState The [TopicOrderState.Content2] representing the current state of the topic order.
     * @param allTopics A list of all available topics.
     * @param onApplyAddItemToTopicListener A [TopicFilterListener] to handle the user's topic selection.
     * @param selectedTopicId An optional [Int] representing the ID of a preselected topic, or `null` if none is selected.
     * @param onGetTopicsListener An optional [TopicLookup] for retrieving topics based on IDs, or `null` if not provided.
     * @return The created `AddToTopicDialogFragment` instance.
     */
    fun show(
      fragmentManager: FragmentManager,
      topicOrderState: TopicOrderState.Content2,
      allTopics: List<Topic>,
      onApplyAddItemToTopicListener: TopicFilterListener,
      selectedTopicId: Int? = null,
      onGetTopicsListener: TopicLookup? = null
    ): AddToTopicDialogFragment {
      val dialog = AddToTopicDialogFragment(
        topicOrderState,
        allTopics,
        onApplyAddItemToTopicListener,
        selectedTopicId, onGetTopicsListener
      )
      // The tag identifies this dialog in the fragment manager.
      dialog.show(fragmentManager, "AddFeedToTopicDialogFragment")
      return dialog
    }
  }
}
