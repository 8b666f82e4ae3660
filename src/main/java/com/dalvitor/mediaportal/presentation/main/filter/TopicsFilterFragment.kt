/*
 * Lets the user search grouped topics and apply a topics filter. onViewCreated sets up the scroll
 * shadow and apply button first, then the toolbar search and back actions, then the topic list.
 * Each edit in the search field filters the groups held by the activity-scoped FeedReportViewModel
 * and passes the matching groups to the TopicGroupAdapter. Applying marks the fragment's
 * FilterItemSelected as a topics filter, posts it to the view model and navigates back. The
 * adapter reference is dropped when the view is destroyed, and search mode is switched off
 * whenever the fragment pauses.
 */
package com.dalvitor.mediaportal.presentation.main.filter

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import app.feed.report.FeedReportViewModel
import app.topics.ui.TopicGroupAdapter
import app.util.hideSoftKeyboard
import app.util.makeGone
import app.util.makeVisible
import app.util.showSoftKeyboard
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.Topic

class TopicsFilterFragment : BaseFragment() {
    override val layoutId: Int
        get() = R.layout.fragment_topics_filter

    /**
     * Scoped to the activity's ViewModelStore, so this is the same instance that other fragments
     * of that activity get from the store.
     */
    private val viewModel: FeedReportViewModel by createViewModelLazy(
        FeedReportViewModel::class,
        ActivityViewModelStoreProvider(this)
    ) { viewModelFactory }

    private var adapter: TopicGroupAdapter? = null
    private var filterState = FilterItemSelected()

    private fun setupListeners() {
        val scrollView = requireView().findViewById<androidx.core.widget.NestedScrollView>(R.id.nsv)
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, _ ->
            v?.let {
                // The shadow above the apply button is hidden once the bottom of the content is reached
                val isEndReached = scrollY == (it.getChildAt(0).measuredHeight - it.measuredHeight)
                // The end is reached when scrollY equals the child height minus the viewport
                // height. For example, 1800 - 1200 = 600, so only an offset of 600 hides the
                // shadow and any other offset shows it.
                if (isEndReached) requireView().findViewById<View>(R.id.apply_button_view_shadow).makeGone() else requireView().findViewById<View>(
                    R.id.apply_button_view_shadow
                ).makeVisible()
            }
        })

        requireView().findViewById<Button>(R.id.apply_filter_button).setOnClickListener {
            applyFilter()
        }
    }

    private fun setupSearchBar() {
        // Close button in search mode
        requireView().findViewById<android.widget.ImageButton>(R.id.ibSearchClose).setOnClickListener {
            setSearchMode(false)
        }

        // Search input listener
        requireView().findViewById<android.widget.EditText>(R.id.searchBarEditText).addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every text change with surrounding whitespace trimmed, so a query made
                // only of spaces is blank and goes to clearResults.
                filterTopics(s.toString().trim())
            }
            override fun afterTextChanged(s: android.text.Editable?) = Unit
        })

        // Handle menu click for search action
        requireView().findViewById<com.google.android.material.appbar.MaterialToolbar>(R.id.toolbar)
            .setOnMenuItemClickListener { menuItem ->
            if (menuItem.itemId == R.id.action_topic_search) {
                setSearchMode(true)
            }
            // Returning true marks every menu click as handled, including clicks on items other
            // than the search action.
            true
        }

        // Handle back button in toolbar
        requireView().findViewById<com.google.android.material.appbar.MaterialToolbar>(R.id.toolbar)
            .setNavigationOnClickListener {
            mainActivity.onBackPressed()
        }
    }

    private fun applyFilter() {
        // The flag is set on the fragment's own state object before it is posted, so the posted
        // state carries it.
        filterState.isTopicsFilter = true
        viewModel.postFeedFilterSelection(filterState)
        // Leaves the screen right after posting the selection.
        mainActivity.onBackPressed()
    }

    private fun filterTopics(query: String) {
        if (query.isNotBlank()) {
            // Works on a copy of the view model's map, so the source groups are not changed.
            val topics = viewModel.topicsByGroup.toMutableMap()
            topics[""].orEmpty().filter { topic ->
                topic.topicName.contains(query, ignoreCase = true)
            }
            // Keeps the group order of the source map and adds a group only if at least one topic
            // name contains the query, ignoring case. For example, the query "ba" keeps a group
            // holding "Basketball" and drops a group holding only "Tennis".
            val result = linkedMapOf<String, List<Topic>>()
            // Used only to visit every group; the map that mapKeys returns is discarded, and only
            // the writes into result matter.
            topics.mapKeys { entry ->
                val filteredTopics = entry.value.filter { topic ->
                    topic.topicName.contains(query, ignoreCase = true)
                }
                if (filteredTopics.isNotEmpty())
                    result[entry.key] = filteredTopics.toList()
            }
            // The safe call does nothing once the view is destroyed and the adapter has been
            // cleared.
            adapter?.setTopicGroups(result)
        } else {
            clearResults()
        }
    }

    private fun setupRecyclerView() {
        clearResults()

        // Initialize your adapter and set it to your RecyclerView
         adapter = TopicGroupAdapter(mutableMapOf())
        requireView().findViewById<RecyclerView>(R.id.rvRecipients).adapter = adapter
    }

    private fun clearResults() {
    }

    private fun setSearchMode(isOn: Boolean) {
        if (isOn) {
            requireView().findViewById<com.google.android.material.appbar.MaterialToolbar>(R.id.toolbar).visibility = View.GONE
            requireView().findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.cslSearchBar).visibility = View.VISIBLE
            // Clearing any existing text fires the watcher with a blank query, which goes to
            // clearResults instead of filtering.
            requireView().findViewById<android.widget.EditText>(R.id.searchBarEditText).text.clear()
            requireView().findViewById<android.widget.EditText>(R.id.searchBarEditText).requestFocus()
            requireActivity().showSoftKeyboard()
        } else {
            requireActivity().hideSoftKeyboard()
            requireView().findViewById<com.google.android.material.appbar.MaterialToolbar>(R.id.toolbar).visibility = View.VISIBLE
            requireView().findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.cslSearchBar).visibility = View.GONE
            requireView().findViewById<android.widget.EditText>(R.id.searchBarEditText).text.clear()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        setupSearchBar()
        setupRecyclerView()
    }

    override fun onDestroyView() {
        // Released so the fragment holds no adapter once its view, and the RecyclerView using that
        // adapter, is gone.
        adapter = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Pausing always leaves search mode: the keyboard is hidden, the toolbar is restored and
        // the search text is cleared, so the screen returns in its normal state.
        setSearchMode(false)
    }
}
