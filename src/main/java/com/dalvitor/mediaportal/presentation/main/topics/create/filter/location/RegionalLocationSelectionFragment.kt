/*
 * Lets the user pick locations within one region whose locations and title arrive as navigation
 * arguments. The title also serves as the key for this region's selection in the shared
 * TopicViewModel. The starting selection is read with getLocations2 and the final one is stored
 * with setRegionLocations in onDestroyView. The tbCheckAll row either selects every location from
 * the arguments or clears the selection. Its check icon follows onSelectionChanged callbacks from
 * the adapter.
 */
package com.dalvitor.mediaportal.presentation.main.topics.create.filter.location

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import app.base.BaseFragment
import com.dalvitor.mediaportal.R
import kotlinx.android.synthetic.main.fragment_topic_create_filter_location_regional.*
import app.location.filter2.RegionalLocationSelectionFragmentArgs
import app.location.filter2.SelectAllLocationAdapter
import app.location.filter2.SelectionListener
import app.topics.TopicViewModel

class RegionalLocationSelectionFragment: BaseFragment(), SelectionListener {
    override val enabled: Boolean = true

    override val layoutId: Int = R.layout.fragment_topic_create_filter_location_regional

    private val viewModel: TopicViewModel by activityViewModels { viewModelFactory }

    private var adapter: SelectAllLocationAdapter? = null

    override fun onSelectionChanged(selectedItemCount: Int, totalItemCount: Int) {
        // The icon is shown only while the selected count equals the total.
        updateCheckIcon(tbCheckAll, selectedItemCount == totalItemCount)

    }

    /**
     * With 4 of 4 selected a tap clears the selection; with 2 of 4 it selects all 4 from the
     * arguments.
     */
    private fun toggleSelectAll() {
        adapter?.let { adapter ->
            if (adapter.isAllSelected()) {
                adapter.clearSelection()
            } else {
                arguments?.let { args ->
                    val navArgs = RegionalLocationSelectionFragmentArgs.fromBundle(args)
                    navArgs.regionalLocation?.let { locations ->
                        locations.toMutableList().let { selection ->
                            adapter.setSelectedLocations(selection)
                        }
                    }
                }
            }
            // The state is read from the adapter again, because when the arguments hold no
            // locations the selection stays as it was.
            updateCheckIcon(tbCheckAll, adapter.isAllSelected())
        }
    }

    /**
     * The drawable goes in the right-hand slot; passing all nulls removes it.
     */
    private fun updateCheckIcon(text: TextView?, isAllChecked: Boolean) {
        val icon = ResourcesCompat.getDrawable(
            resources, R.drawable.ic_check_blue_active,
            requireContext().theme
        )
        if (isAllChecked) {
            text?.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null)
        } else {
            text?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
    }

    private fun setupList() {

        arguments?.let { args ->
            val navArgs = RegionalLocationSelectionFragmentArgs.fromBundle(args)
            val regionalLocationList = navArgs.regionalLocation?.toMutableList()

            // When the arguments hold no location list, the adapter stays null, the list stays
            // empty and onDestroyView saves nothing.
            adapter =
                regionalLocationList?.let { SelectAllLocationAdapter(pauseDisposables, it, this) }

            recyclerRegional.adapter = adapter

            // The same navTitle key is used again when saving, so the selection made here is what
            // the parent reads back for that region.
            val selected = viewModel.getLocations2(navArgs.navTitle)
            adapter?.setSelectedLocations(selected)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The title is null when there are no arguments.
        mainActivity.title = arguments?.let {
            val navArgs = RegionalLocationSelectionFragmentArgs.fromBundle(it)
            navArgs.navTitle
        }

        // Uses the same "all" format string as the parent's subtitle, with the region name.
        tbCheckAll.text = String.format(getString(R.string.all), arguments?.let {
            val navArgs = RegionalLocationSelectionFragmentArgs.fromBundle(it)
            navArgs.navTitle
        })

        setupList()

        tbCheckAll.setOnClickListener {
            toggleSelectAll()
        }
    }

    override fun onDestroyView() {

        // A selection is stored only when both the arguments and the adapter exist.
        arguments?.let { args ->
            adapter?.let { adapter ->
                val navArgs = RegionalLocationSelectionFragmentArgs.fromBundle(args)
                viewModel.setRegionLocations(navArgs.navTitle, adapter.selectedLocations)
            }
        }

        super.onDestroyView()
    }

}
