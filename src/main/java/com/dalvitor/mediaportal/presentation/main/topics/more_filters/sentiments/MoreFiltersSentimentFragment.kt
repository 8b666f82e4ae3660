/*
 * Lists sentiments as toggleable filter options backed by a view model scoped to the activity. A
 * click asks the view model to toggle the sentiment. The resulting one-shot event updates the
 * adapter row and the stored selection. Each state emission refreshes the selected-count label.
 */
package com.dalvitor.mediaportal.presentation.main.topics.more_filters.sentiments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.Sentiment
import sentiment.filter.SentimentAdapter
import sentiment.filter.SentimentFilterViewModel

class MoreFiltersSentimentFragment : BaseFragment(), SentimentAdapter.SentimentClickListener {

    override val layoutId: Int
        get() = R.layout.fragment_more_filters_sentiment

    // Shared with the hosting activity
    private val sentimentViewModel: SentimentFilterViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { viewModelFactory }
    )

    private var adapter: SentimentAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is set before observing so that the first sentiments emission reaches a
        // non-null adapter.
        setupAdapter()
        observeViewModel()
    }

    private fun setupAdapter() {
        adapter = SentimentAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.rvSentiments).adapter = adapter
    }

    private fun observeViewModel() {
        sentimentViewModel.sentiments.observe(viewLifecycleOwner) {
            adapter?.addItems(it)
        }

        sentimentViewModel.sentimentToggle.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let { sentiment ->
                adapter?.updateItem(sentiment)
                sentimentViewModel.updateSelection(sentiment)
            }
        }

        sentimentViewModel.sentimentsState.observe(viewLifecycleOwner) {
            // The emitted state value is ignored; any change just triggers the view model to
            // recompute its label.
            sentimentViewModel.updateSelectedCountLabel()
        }
    }

    override fun onSentimentClick(sentiment: Sentiment) {
        // The click is not applied to the adapter here; the row changes only when the toggle event
        // comes back from the view model.
        sentimentViewModel.toggleSentiment(sentiment)
    }

}
