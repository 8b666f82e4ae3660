/*
 * Sets up the my-filters screen: once the view is created, it writes a header label into each of
 * nine filter sections from string resources and attaches a click listener to the outlet section.
 * Each time the fragment starts, it calls setCloseNavigation(true).
 */
package com.dalvitor.mediaportal.presentation.main.topics.more_filters

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import app.base.BaseFragment
import app.topics.TopicViewModel
import app.util.setCloseNavigation
import com.dalvitor.mediaportal.R
import kotlinx.android.synthetic.main.fragment_my_filters.*

class MyFiltersFragment : BaseFragment() {

    override val layoutId: Int = R.layout.fragment_my_filters

    // Obtained from the activity's store with viewModelFactory, so the same instance is shared by
    // the fragments of that activity.
    private val viewModel: TopicViewModel by activityViewModels { viewModelFactory }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    @Suppress("RedundantOverride")
    override fun onStart() {
        super.onStart()
        // Runs on every start, not just the first, so it is applied again each time the fragment
        // returns to the foreground.
        this.setCloseNavigation(true)
    }

    @Suppress("LocalVariableName")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on each view creation, so the labels are set again whenever the view is recreated,
        // for example when the fragment comes back from the back stack.
        bindFilterLabels()
        setupFilterClicks()
    }

    /*
    * Sets static labels for each filter section.
    * Does not rely on ViewModel or API data — purely for display purposes.
    */
    private fun bindFilterLabels() {
        /*Topic filter*/
        @Suppress("LocalVariableName") val R_string_topics = R.string.topics
        // Each section includes its own view with the id headerText; calling findViewById on the
        // section layout finds that section's header rather than the first match on the whole
        // screen.
        topicFilterLayout.findViewById<TextView>(R.id.headerText).text = getString(R_string_topics)

        /*Media type filter*/
        mediaTypeFilterLayout.findViewById<TextView>(R.id.headerText).text =
            getString(R.string.media_type)

        /*Date range filter*/
        dateFilterLayout.findViewById<TextView>(R.id.headerText).text =
            getString(R.string.date_range)

        /*Outlet filter*/
        outletFilterLayout.findViewById<TextView>(R.id.headerText).text =
            getString(R.string.outlet)

        /*Contact filter*/
        contactFilterLayout.findViewById<TextView>(R.id.headerText).text =
            getString(R.string.contacts)

        /*Location filter*/
        locationFilterLayout.findViewById<TextView>(R.id.headerText).text =
            getString(R.string.location)

        /*Sentiment filter*/
        sentimentFilterLayout.findViewById<TextView>(R.id.headerText).text =
            getString(R.string.sentiment)

        /*Sort filter*/
        filterSortLayout.findViewById<TextView>(R.id.headerText).text =
            getString(R.string.sort_by)

        /*Order filter*/
        filterOrderLayout.findViewById<TextView>(R.id.headerText).text =
            getString(R.string.order)
    }


    /*Click listener for the outlet filter; the click currently does nothing.*/
    private fun setupFilterClicks() {
        outletFilterLayout.setOnClickListener { }
    }

    @Suppress("RedundantOverride")
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
