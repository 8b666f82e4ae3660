/*
 * Runs the search results screen on top of the shared news feed fragment. setupListeners copies
 * SearchViewModel's query, paged list, load states and total into the views. A query that comes
 * back from SearchActivity is passed to search and then to applyFilters. Pull to refresh, paging
 * retries and the selection actions (share, save, unsave) go to the same view model, together with
 * the adapter's selected items.
 */
package com.dalvitor.mediaportal.presentation.main.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ActionMode
import android.view.Menu
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import app.analytics.AnalyticsTracker
import app.feed3.ListState
import app.report3.BaseNewsFeedFragment
import app.util.makeGone
import app.util.makeVisible
import app.util.shareText
import com.dalvitor.mediaportal.R
import kotlinx.android.synthetic.main.fragment_base_feed.*
import kotlinx.android.synthetic.main.fragment_search.*
import search.SearchViewModel

/**
 * The search screen: its bar opens SearchActivity, whose text (typed or a recent search) is searched across the
 * coverage (SearchViewModel's listing) and listed here with its total. SearchActivity answers an empty text when it is
 * closed without a search: that text starts no search and the results on screen stay.
 */
class SearchFragment : BaseNewsFeedFragment() {

    /**
     * Scoped to this fragment and built with viewModelFactory, so each new fragment instance gets
     * its own query and list.
     */
    private val searchViewModel: SearchViewModel by viewModels { viewModelFactory }

    override fun getFeedLayoutId() = R.layout.fragment_search

    override fun getAnalytics(): AnalyticsTracker = searchViewModel.analytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragmentType = FragmentType.SEARCH_FRAGMENT
        // This runs on every onCreate, so a recreated fragment logs the screen view again.
        searchViewModel.logSearchScreenView()
    }

    override fun setupViews() {
        setupNewsFeedAdapter(null)
        newsFeedAdapter.screen = FragmentType.SEARCH_FRAGMENT
        setupNewsFeedAdapterListener()
        setupRefresh()
        // The list starts below the search bar and the total.
        searchHeader.measure(0, 0)
        // measure(0, 0) passes UNSPECIFIED specs, so measuredHeight is the height the header wants
        // before any layout pass. That one value sets both the base header height and the refresh
        // layout's top margin.
        setHeaderHeight(searchHeader.measuredHeight)
        (rlRefresh.layoutParams as ViewGroup.MarginLayoutParams).topMargin = searchHeader.measuredHeight
        searchBarText.setOnClickListener { openSearch() }
    }

    override fun setupListeners() {
        searchViewModel.searchText.observe(viewLifecycleOwner) { query ->
            searchBarText.text = query
            // The adapter keeps the query next to its list, so rows bound after a new search see
            // the new text.
            newsFeedAdapter.searchQuery = query
        }
        searchViewModel.pagedList.observe(viewLifecycleOwner) { pagedList ->
            newsFeedAdapter.submitList(pagedList)
            // The base class's viewModel holds the same paged list that the adapter shows.
            viewModel.newsFeeds = pagedList
        }
        searchViewModel.initialLoadState.observe(viewLifecycleOwner, ::handleResultState)
        // Paging state after the first page goes to the adapter, not to the screen's empty and
        // error views.
        searchViewModel.loadMoreState.observe(viewLifecycleOwner, newsFeedAdapter::setNetworkState)
        searchViewModel.getTotalItemCountLiveData().observe(viewLifecycleOwner) { count -> searchTotalCount.text = count }
    }

    private fun openSearch() {
        val intent = Intent(requireContext(), SearchActivity::class.java)
            .putExtra(EXTRA_SEARCH_TEXT, searchViewModel.searchText.value)
        startActivityForResult(intent, REQUEST_SEARCH)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The extra is read before the checks. A null or empty text, another request code or a
        // cancelled result leaves the current query and results unchanged.
        val text = data?.getStringExtra(EXTRA_SEARCH_TEXT)
        if (requestCode == REQUEST_SEARCH && resultCode == Activity.RESULT_OK && !text.isNullOrEmpty()) {
            searchViewModel.search(text)
            // search receives the new text before applyFilters runs.
            searchViewModel.applyFilters()
        }
    }

    override fun onRefreshRequested() {
        searchViewModel.onPullToRefresh(true)
    }

    override fun loadMore() {
        // Skips retry while a page is still loading, so reaching the end of the list twice sends
        // only one request.
        if (searchViewModel.loadMoreState.value !is ListState.Loading) searchViewModel.retry()
    }

    override fun showLoading() {
        searchEmptyText.makeGone()
    }

    override fun showEmptyState() {
        // An empty result also hides the empty text and keeps pull to refresh enabled. Only
        // showErrorState makes that text visible.
        searchEmptyText.makeGone()
        setRefreshEnabled(true)
    }

    override fun showErrorState() {
        searchEmptyText.makeVisible()
    }

    /** A refused query (ERR0005) comes with the server's message, which says what to change. */
    override fun showErrorMessage(message: String?) {
        // A null message shows nothing.
        message?.let { mainActivity.showErrorMessage(it, true) }
    }

    /**
     * Sharing the search takes the export path, so both share the currently selected rows.
     */
    override fun onShareSearch() = onExportSelected()

    override fun onExportSelected() {
        // The body comes from the adapter's selected items and the subject from their count.
        // REQUEST_SHARE tags the share request.
        val message = searchViewModel.buildShareText(newsFeedAdapter.selectedItemsView, false)
        shareText(this, searchViewModel.buildShareSubject(newsFeedAdapter.selectedCount), message, REQUEST_SHARE)
    }

    override fun onSaveSelected() {
        searchViewModel.saveReports(newsFeedAdapter.selectedItemsView.values.toList())
    }

    override fun onUnsaveSelected() {
        searchViewModel.loadReportsFor(newsFeedAdapter.selectedItemsView.values.toList())
    }

    override fun onOptionsSelected() {}

    /**
     * The menu is prepared only while an action mode is active.
     */
    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean = actionMode != null

    companion object {
        /**
         * The same key carries the current query to SearchActivity and carries the chosen query
         * back.
         */
        const val EXTRA_SEARCH_TEXT = "searchActivity.searchText"
        private const val REQUEST_SEARCH = 173
        private const val REQUEST_SHARE = 10001
    }
}
