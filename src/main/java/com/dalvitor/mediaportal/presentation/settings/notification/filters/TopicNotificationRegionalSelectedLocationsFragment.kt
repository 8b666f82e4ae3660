/*
 * Shows the regional locations passed in the navigation arguments as a selectable list and saves
 * the chosen ones back to the shared TopicViewModel. The list of locations comes from the
 * argument's regionalLocation array, while the initial selection is read from the view model under
 * the argument's navTitle. A header text view acts as a select-all toggle, and its check icon
 * follows the adapter's selection callbacks. When the view is destroyed, the adapter's current
 * selection is written back to the view model under the same navTitle.
 */
package com.dalvitor.mediaportal.presentation.settings.notification.filters

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import com.dalvitor.mediaportal.R
import app.location.filter2.RegionalLocationSelectionFragmentArgs
import app.location.filter2.SelectAllLocationAdapter
import app.location.filter2.SelectionListener
import app.topics.TopicViewModel

class TopicNotificationRegionalSelectedLocationsFragment : BaseFragment(),
    SelectionListener {

    override val layoutId: Int = R.layout.fragment_topic_create_filter_location_regional
    val hasToolbar: Boolean = true
    /**
     * Scoped to the activity, so the selection saved here is still readable by other fragments of
     * the same activity.
     */
    private val viewModel: TopicViewModel by activityViewModels { viewModelFactory }
    /**
     * Stays null when the arguments carry no regionalLocation, and then every adapter-dependent
     * step below is skipped.
     */
    private var adapter: SelectAllLocationAdapter? = null

    // Clears the selection when everything is selected, otherwise selects every location
    private fun refreshSelection() {
        adapter?.let { safeAdapter ->
            if (safeAdapter.isAllSelected()) {
                adapter?.clearSelection()
            } else {
                this@TopicNotificationRegionalSelectedLocationsFragment.arguments?.let { bundle ->
                    RegionalLocationSelectionFragmentArgs.fromBundle(bundle).regionalLocation?.toList()?.let {
                        adapter?.setSelectedLocations(it)
                    }
                }
            }
            // Reads isAllSelected again after the toggle, so the icon shows the new state rather
            // than the one that chose the branch.
            updateCheckIcon(view?.findViewById(R.id.tbCheckAll), safeAdapter.isAllSelected())
        }
    }

    private fun setupAdapter() {
        arguments?.let { arguments ->
            adapter = RegionalLocationSelectionFragmentArgs.fromBundle(arguments).regionalLocation?.toList()?.let { record ->
                SelectAllLocationAdapter(pauseDisposables, record, this@TopicNotificationRegionalSelectedLocationsFragment)
            }
            // Needs a created view, which is why this runs from onViewCreated and not earlier.
            requireView().findViewById<RecyclerView>(R.id.recyclerRegional).adapter = adapter
            // Starts from the selection already stored for this navTitle, so reopening the screen
            // restores earlier choices.
            adapter?.setSelectedLocations(
                viewModel.getSelectedRegionLocations(
                    RegionalLocationSelectionFragmentArgs.fromBundle(arguments).navTitle,
                    true
                )
            )
        }
    }

    private fun updateCheckIcon(textView: TextView?, isChecked: Boolean) {
        val checkDrawable =
            ResourcesCompat.getDrawable(resources, R.drawable.ic_check_blue_active, requireContext().theme)
        if (isChecked) {
            // The check drawable sits in the end slot; passing null to all four slots in the else
            // branch removes it.
            textView?.setCompoundDrawablesWithIntrinsicBounds(null, null, checkDrawable, null)
        } else {
            textView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
    }

    override fun onDestroyView() {
        // Saves before super.onDestroyView, while the adapter still holds the user's selection.
        arguments?.let { arguments ->
            adapter?.let { adapter ->
                viewModel.updateRegionLocations(
                    RegionalLocationSelectionFragmentArgs.fromBundle(arguments).navTitle,
                    adapter.selectedLocations
                )
            }
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity.setTitle(arguments?.let { RegionalLocationSelectionFragmentArgs.fromBundle(it).navTitle })
        // The navTitle is put into the formatted "all" string to label the select-all toggle.
        requireView().findViewById<TextView>(R.id.tbCheckAll).text = String.format(
            getString(R.string.all),
            arguments?.let { RegionalLocationSelectionFragmentArgs.fromBundle(it).navTitle }
        )
        setupAdapter()
        requireView().findViewById<TextView>(R.id.tbCheckAll).setOnClickListener {
            refreshSelection()
        }
    }

    override fun onSelectionChanged(selectedCount: Int, totalCount: Int) {
        // For example, 5 of 5 selected shows the check, while 4 of 5 hides it.
        updateCheckIcon(view?.findViewById(R.id.tbCheckAll), selectedCount == totalCount)
    }
}
