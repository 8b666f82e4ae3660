/*
 * Lets the user choose whether the notification filter includes or excludes a set of media
 * outlets, and opens the outlet picker. State lives in the activity-scoped TopicViewModel:
 * mediaOutletsType holds the mode and mediaOutlets holds the chosen outlets, whose count appears
 * as the row's subtitle. onViewCreated wires the row and both option listeners first, then
 * restoreSelection replays the stored mode by simulating a click, so the listeners must be set
 * before it runs. Choosing a mode ticks that option, clears the other and reveals the outlets row;
 * with no mode the row stays hidden.
 */
package com.dalvitor.mediaportal.presentation.settings.notification.filters

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import app.base.BaseFragment
import com.dalvitor.mediaportal.R
import kotlinx.android.synthetic.main.fragment_create_topic_filter_media_outlet.*
import app.notification.SelectedMediaOutletsDirections
import app.topics.TopicViewModel
import app.util.NavigationHelper
import app.util.makeGone
import app.util.makeVisible

class TopicNotificationFiltersOutletsFragment() : BaseFragment() {
    private val filterViewModel: TopicViewModel by activityViewModels { viewModelFactory }

    /**
     * Loaded in restoreSelection before any simulated click reaches selectOutletOption, and null
     * until then.
     */
    private var checkDrawable: Drawable? = null

    override val layoutId: Int = R.layout.fragment_create_topic_filter_media_outlet

    /**
     * Example: 3 selected outlets gives the selected_outlet plural form for quantity 3, with 3 as
     * its format argument. A count of 0 falls back to the none string.
     */
    private fun showSelectedCount() {
        mediaOutlet.findViewById<TextView>(R.id.subTitleTextView).text =
            filterViewModel.notificationSettings.filters.mediaOutlets.size.let {
                if (it > 0)
                    resources.getQuantityString(
                        R.plurals.selected_outlet,
                        it,
                        it
                    )
                else
                    getString(R.string.none)
            }
    }

    private fun selectOutletOption(selectedOption: TextView?) {
        // Passing null ticks nothing, and the filter below then clears both options.
        selectedOption?.setCompoundDrawablesWithIntrinsicBounds(null, null, checkDrawable, null)
        listOf(include_text_view, exclude_text_view)
            .filter { it != selectedOption }
            .forEach {
                it.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }
        mediaOutlet.findViewById<TextView>(R.id.subTitleTextView).makeVisible()
    }

    private fun bindExcludeOption() {
        exclude_text_view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                filterViewModel.notificationSettings.filters.mediaOutletsType = TopicViewModel.FilterMode.EXCLUDE
                selectOutletOption(exclude_text_view)
                showOutletsRow()
            }
        })
    }

    private fun bindIncludeOption() {
        include_text_view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                filterViewModel.notificationSettings.filters.mediaOutletsType = TopicViewModel.FilterMode.INCLUDE
                selectOutletOption(include_text_view)
                showOutletsRow()
            }
        })
    }


    private fun restoreSelection() {
        // Must be loaded before the performClick calls below, because they end in
        // selectOutletOption, which applies this drawable.
        checkDrawable =
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.ic_check_blue_active,
                requireContext().theme
            )
        when (filterViewModel.notificationSettings.filters.mediaOutletsType) {
            TopicViewModel.FilterMode.INCLUDE -> {
                // performClick runs the listener from bindIncludeOption. The mode is written back
                // unchanged, and the tick and row visibility follow the same path as a real tap.
                include_text_view.performClick()
            }
            TopicViewModel.FilterMode.EXCLUDE -> {
                exclude_text_view.performClick()
            }
            else -> {
                // Any other value, such as no mode chosen yet, leaves both options unticked and
                // hides the outlets row.
                selectOutletOption(null)
                mediaOutlet.makeGone()
            }
        }
    }

    private fun bindOutletsRow() {
        mediaOutlet.apply {
            findViewById<TextView>(R.id.titleTextView).text = getString(R.string.selected_outlets)
            findViewById<TextView>(R.id.subTitleTextView).text = getString(R.string.none)
            setOnClickListener {
                // Before leaving for the outlet picker, the save flag is set to true only when no
                // outlets are chosen yet. The safe call skips this if getSaveEnabled returns null.
                filterViewModel.getSaveEnabled()?.value =
                    filterViewModel.notificationSettings.filters.mediaOutlets.isEmpty()
                val mediaToOutletsSelect =
                    SelectedMediaOutletsDirections.toSelectedMediaOutlets()
                NavigationHelper.navigate(findNavController(), mediaToOutletsSelect)
            }
        }
    }

    private fun showOutletsRow() {
        with(mediaOutlet) {
            if (visibility != View.VISIBLE) {
                this.makeVisible()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Save starts disabled every time the view is created.
        filterViewModel.getSaveEnabled()?.value = false
        /*Outlets*/
        bindOutletsRow()
        // Runs after bindOutletsRow, so the real count overwrites its none placeholder.
        showSelectedCount()
        /*Button options*/
        bindIncludeOption()
        bindExcludeOption()
        restoreSelection()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
