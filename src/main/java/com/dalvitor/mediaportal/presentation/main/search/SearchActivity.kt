/*
 * Lets the user type a query or pick a recent one, then returns the text to the caller as an
 * activity result. onCreate wires the input, clear and back controls, subscribes to the view
 * model's recent searches and then asks it to refresh them. Every exit ends in setResult with
 * RESULT_OK and finish. Only the text under "searchActivity.searchText" differs: empty on close,
 * and the typed query on submit.
 */
package com.dalvitor.mediaportal.presentation.main.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import app.base.BaseActivity
import app.util.hideSoftKeyboard
import app.util.makeGone
import app.util.makeVisible
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.RecentSearch
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.textChanges
import kotlinx.android.synthetic.main.activity_search.*
import search.RecentSearchAdapter
import search.SearchViewModel

class SearchActivity public constructor(
    override val layoutId: Int = R.layout.activity_search
) :
    BaseActivity(),
    RecentSearchAdapter.OnRecentSearchActionListener {

    private val viewModel by viewModels<SearchViewModel>(factoryProducer = { viewModelFactory })

    companion object {}

    override fun onBackPressed() {
        // Back goes through closeSearch, so it returns RESULT_OK with empty text instead of the
        // default cancel.
        closeSearch()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Prefills the box from the same extra key that this screen writes its result under.
        intent.getStringExtra("searchActivity.searchText")?.let { search_input.setText(it) }

        // Focuses the search input.
        search_input.requestFocus()

        // Shows the clear icon while there is text; resource id 0 removes the image when the box
        // is empty.
        search_input.textChanges()
            .subscribe {
                (if (it.isNotEmpty()) R.drawable.ic_clear_cirlce_grey_active else 0).run {
                    search_clear.setImageResource(this)
                }
            }
            .let { stopDisposables.add(it) }

        backButton.clicks()
            .subscribe { closeSearch() }
            .let { destroyDisposables.add(it) }

        search_clear.clicks()
            .subscribe { search_input.setText("") }
            .let { stopDisposables.add(it) }

        // Only the Go action submits and is consumed; other actions return false so default
        // handling runs.
        search_input.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_GO -> {
                    submitSearch()
                    return@setOnEditorActionListener true
                }
            }

            return@setOnEditorActionListener false
        }

        observeRecentSearches()

        viewModel.refreshRecentSearches()
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so that it sets the transition for this closing activity.
        overridePendingTransition(R.anim.fade_in, R.anim.no_animation)
    }

    override fun onResume() {
        super.onResume()
        backButton.setImageResource(R.drawable.ic_back_grey)
    }

    override fun onRecentSearchRemove(recentSearch: RecentSearch) {
        viewModel.deleteRecentSearchById(recentSearch.id)
    }

    override fun onRecentSearchSelected(query: String) {
        // Setting the text first makes submitSearch return the chosen query.
        search_input.setText(query)
        submitSearch()
    }

    /**
     * Closes the entire screen
     */
    private fun closeSearch() {
        hideSoftKeyboard()

        // Leave info for search text
        intent.putExtra(
            "searchActivity.searchText",
            ""
        )
        
        // Returns the launching intent, whose search text was just overwritten with an empty
        // string.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun observeRecentSearches() {
        viewModel.recentSearches
            .observe(this, Observer { recentSearches -> showRecentSearches(recentSearches) })
    }

    private fun showRecentSearches(recentSearches: List<RecentSearch>) {
        if (recentSearches.size > 0) {
            recent_search_title.makeVisible()
            recent_search_recyclerview.makeVisible()
            // A new adapter is built on each emission; an empty list hides both the title and the
            // list.
            recent_search_recyclerview.adapter = RecentSearchAdapter(recentSearches, this, stopDisposables)
        } else {
            recent_search_title.makeGone()
            recent_search_recyclerview.makeGone()
        }
    }

    private fun submitSearch() {
        hideSoftKeyboard()

        // Leave info for search text
        val intent = Intent()
        // A fresh Intent carries only the typed text, so typing "cats" and pressing Go returns
        // "cats".
        intent.putExtra(
            "searchActivity.searchText",
            search_input.text.toString()
        )
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
