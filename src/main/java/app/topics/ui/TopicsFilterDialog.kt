/*
 * Shows a full-screen dialog that lists topics, lets the user toggle a selection, optionally
 * narrows the list by a search query, and hands the selection to a TopicOrderListener on apply.
 * Factory.create builds the dialog, copies the caller's selection into the dialog's own list and
 * shows it. onViewCreated wires search, the RecyclerView adapter, the toolbar, scroll and apply
 * listeners, then observes the activity-scoped view model. Each toggle edits the dialog's
 * selectedTopics and posts a copy to the view model, whose view state decides whether the apply
 * button is shown.
 */
package app.topics.ui

import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import app.feed.report.BaseFragment
import app.listeners.OnTopicSelectListener
import app.topics.TopicOrderState
import app.topics.TopicProvider
import app.util.hideSoftKeyboard
import app.util.makeGone
import app.util.makeVisible
import app.util.showSoftKeyboard
import com.google.android.material.appbar.MaterialToolbar
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.TopicOrderData
import com.dalvitor.mediaportal.presentation.main.filter.TopicOrderListener

/**
 * Dialog that lets the user pick topics to filter by.
 * When the apply button is clicked the selection goes to the listener, as an all-filter apply
 * if [isAllFilter] is set, else as a topic filter change; going back passes nothing on.
 */
class TopicsFilterDialog(
    private val topicOrder: List<TopicOrderData>,
    private val onTopicItemDisplayListener: TopicProvider,
    private val onTopicSearchListener: TopicSearchSource,
    private val isAllFilter: Boolean = false,
    private val onApplyTopicFilterListener: TopicOrderListener,
    private val topicOrderState: TopicOrderState.Content2,
    private val selectedTopics: MutableList<TopicOrderData> = mutableListOf()
) : BaseFragment() {

    @LayoutRes
    override val layoutId = R.layout.fragment_topics_filter
    /**
     * Obtained through activityViewModels, so fragments of the same activity that do the same
     * share this instance, along with its posted selection and view state.
     */
    private val viewModel: TopicsFilterViewModel by activityViewModels { viewModelFactory }

    /**
     * Set in setupAdapter; the search text watcher uses it, so it must be set before any text
     * change reaches updateSearchResults.
     */
    private lateinit var topicsFilterAdapter: TopicFilterAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.export_full_screen_dialog_theme)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The window must draw the system bar backgrounds for the status bar colour set below to
        // take effect.
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Resources.getColor with a theme argument exists only from API 23, so older versions keep
        // the default status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dialog?.window?.statusBarColor = resources.getColor(R.color.white, null)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The text watcher is registered before the adapter exists; this works only because no
        // text can change before setupAdapter runs within this same call.
        setupSearchAndMenu()
        setupAdapter()
        setupListeners()
        observeViewState()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupAdapter() {
        topicsFilterAdapter = TopicFilterAdapter(
            topicOrder,
            onTopicItemDisplayListener,
            object : OnTopicSelectListener {
                // Toggles by id: an already selected topic is removed; otherwise the topic is
                // looked up in topicOrderState.topicOrder and added, and an id missing there
                // leaves the selection unchanged. Tapping id 7 twice adds it and then removes it.
                override fun onTopicSelected(id: Int) {
                    val topic = selectedTopics.find { it.id == id }
                    if (topic == null) {
                        topicOrderState.topicOrder.find { it.id == id }?.let {
                            selectedTopics.add(it)
                        }
                    } else {
                        selectedTopics.remove(topic)
                    }
                    // Posts a snapshot ArrayList, so the view model never holds the dialog's
                    // mutable list.
                    viewModel.postSelectedTopics(selectedTopics.toCollection(ArrayList()))
                }

                // Lets the adapter draw each check state from the same list that onTopicSelected
                // edits, matched by id.
                override fun isTopicSelected(id: Int): Boolean = selectedTopics.any { it.id == id }

            }
        )
        requireView().findViewById<RecyclerView>(R.id.rvRecipients).adapter =
            topicsFilterAdapter
    }


    private fun setupListeners() {
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener {
            onNavigationClick()
        }
        requireView().findViewById<NestedScrollView>(R.id.nsv)
            .setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, _ ->
                onScrollChanged(v, scrollY)
            })
        requireView().findViewById<Button>(R.id.apply_filter_button).setOnClickListener {
            onApplyClick()
        }
    }

    private fun onNavigationClick() {
        dismiss()
    }

    private fun observeViewState() {
        // Only Confirmed shows the apply button, and every other DialogResult hides it. The view
        // model starts in Confirmed, so the button shows on first open unless the shared instance
        // was set to another state earlier.
        viewModel.viewState.observe(viewLifecycleOwner) { viewState ->
            val viewToShow = requireView().findViewById<Button>(R.id.apply_filter_button)
            when (viewState) {
                is DialogResult.Confirmed -> viewToShow.makeVisible()
                else -> viewToShow.makeGone()
            }
        }
    }

    // Hides the shadow above the apply button once the list is scrolled to the bottom
    private fun onScrollChanged(v: NestedScrollView?, scrollY: Int) {
        v?.let {
            val view = v.getChildAt(0)
            // Largest scroll offset, content height minus viewport height. With 1500 px of content
            // in a 1000 px viewport, diff is 500, so the shadow hides exactly at scrollY 500 and
            // comes back at any smaller offset.
            val diff = view.measuredHeight - v.measuredHeight
            if (scrollY == diff) {
                requireView().findViewById<View>(R.id.apply_button_view_shadow).makeGone()
            } else {
                requireView().findViewById<View>(R.id.apply_button_view_shadow).makeVisible()
            }
        }
    }

    private fun onApplyClick() {
        applyTopicFilter()
    }

    /**
     * For search filter option
     */
    private fun setupSearchAndMenu() {
        requireView().findViewById<ImageButton>(R.id.ibSearchClose).setOnClickListener { onSearchIconClick() }
        requireView().findViewById<EditText>(R.id.searchBarEditText)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Trimming means surrounding spaces do not change the query, and input made
                    // only of spaces counts as blank.
                    updateSearchResults(s.toString().trim())
                }
            })

        requireView().findViewById<MaterialToolbar>(R.id.toolbar)
            .setOnMenuItemClickListener { onMenuItemClick(it) }
    }

    private fun onSearchIconClick() {
        setSearchMode(searchMode = false)
    }

    private fun onMenuItemClick(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.action_topic_search -> {
                setSearchMode()
            }
        }
        // Every menu click is reported as handled, including ids other than the search action.
        return true
    }

    private fun updateSearchResults(string: String) {
        // Non-blank text shows the search source's results and passes the query to the adapter;
        // blank text restores the full topicOrder list.
        if (string.isNotBlank()) {
            topicsFilterAdapter.updateFilter(
                onTopicSearchListener.searchTopics(string),
                string
            )
        } else {
            topicsFilterAdapter.updateFilter(topicOrder)
        }
    }

    /**
     * Passes the selected topics to the listener, as an all-filter apply or as a topic filter change,
     * and closes the dialog.
     */

    private fun applyTopicFilter() {
        if (isAllFilter)
            // Passes the dialog's own selectedTopics list to the listener, not a copy.
            onApplyTopicFilterListener.onTopicOrderApplied(selectedTopics)
        else
            onApplyTopicFilterListener.onTopicOrderChanged(selectedTopics)
        dismiss()
    }

    private fun setSearchMode(searchMode: Boolean = true) {
        if (searchMode) {
            requireView().findViewById<MaterialToolbar>(R.id.toolbar).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.cslSearchBar).visibility =
                View.VISIBLE
            // Clearing fires the watcher with an empty string, which resets the adapter to the
            // full list before a new query is typed.
            requireView().findViewById<EditText>(R.id.searchBarEditText).text.clear()
            requireView().findViewById<EditText>(R.id.searchBarEditText).requestFocus()
            requireActivity().showSoftKeyboard()
        } else {
            // The keyboard is hidden first; the later clear again restores the full topic list
            // through the watcher.
            requireActivity().hideSoftKeyboard()
            requireView().findViewById<MaterialToolbar>(R.id.toolbar).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.cslSearchBar).visibility = View.GONE
            requireView().findViewById<EditText>(R.id.searchBarEditText).text.clear()
        }
    }

    companion object Factory {
        private const val TAG = "topics_filter_dialog_fragment"

        fun create(
            fragmentManager: FragmentManager,
            topicOrder: List<TopicOrderData>,
            onTopicItemDisplayListener: TopicProvider,
            onTopicSearchListener: TopicSearchSource,
            isAllFilter: Boolean = false,
            onApplyTopicFilterListener: TopicOrderListener,
            topicOrderState: TopicOrderState.Content2,
            selectedTopics: List<TopicOrderData> = mutableListOf()
        ): TopicsFilterDialog {
            val topicsFilterDialog = TopicsFilterDialog(
                topicOrder,
                onTopicItemDisplayListener,
                onTopicSearchListener,
                isAllFilter,
                onApplyTopicFilterListener,
                topicOrderState
            )
            // The constructor gets no selectedTopics, so the dialog uses its own default list.
            // Filling that list with the caller's topics means later toggles do not change the
            // caller's list.
            topicsFilterDialog.selectedTopics.clear()
            topicsFilterDialog.selectedTopics.addAll(selectedTopics)
            // Shows at once under the fixed tag and returns the instance to the caller.
            topicsFilterDialog.show(fragmentManager, TAG)
            return topicsFilterDialog
        }
    }
}
