/*
 * Shows every sentiment from the activity-scoped TopicViewModel as a list, pre-checks the ones
 * already selected, and writes the adapter's selection back to the view model when the view goes
 * away. Because the view model belongs to the activity, that selection outlives this fragment.
 */
package com.dalvitor.mediaportal.presentation.main.topics.create.filter.sentiments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import filter.FeedFilterAdapter
import app.base.BaseFragment
import com.dalvitor.mediaportal.R
import app.topics.TopicViewModel

class TopicFilterSentimentFragment : BaseFragment() {

    override val layoutId: Int
        get() = R.layout.fragment_topic_filter_sentiment

    private val viewModel by activityViewModels<TopicViewModel> { viewModelFactory }

    lateinit var sentimentSelectionAdapter: FeedFilterAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        sentimentSelectionAdapter = FeedFilterAdapter(mainActivity, viewModel.getAllSentiments())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = sentimentSelectionAdapter
        sentimentSelectionAdapter.updateSentiments(viewModel.getSelectedSentiments())
    }

    override fun onDestroyView() {
        // Runs before super.onDestroyView while the adapter is still set, so the view model gets
        // the selection only once, when the user leaves the screen, not on each tap.
        viewModel.updateSentiments(sentimentSelectionAdapter.selected)
        super.onDestroyView()
    }
}
