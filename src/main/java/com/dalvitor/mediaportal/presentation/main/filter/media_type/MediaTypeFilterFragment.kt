/*
 * Lists filter options in a RecyclerView and sends taps to an activity-scoped FilterViewModel.
 * Loading starts as the view is created. Three observers then react: pending selection events go
 * back into updateSelection, item events fill the adapter, and every selectedList change refreshes
 * the title. Clicks go to toggleFilterItem, and the results come back through those same
 * observers.
 */
package com.dalvitor.mediaportal.presentation.main.filter.media_type

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.presentation.main.filter.FilterItem
import app.filter.ui.FilterOptionAdapter
import app.filter.ui.FilterViewModel
import filter.FilterViewModel as FiltersViewModel

class MediaTypeFilterFragment : BaseFragment(),
    FilterOptionAdapter.OnFilterItemClickListener {

    /**
     * Scoped to the activity, so this state outlives the fragment's view, and any other fragment
     * of that activity gets the same instance.
     */
    private val filterViewModel: FilterViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { viewModelFactory }
    )

    private val viewModel: FiltersViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { viewModelFactory }
    )

    private var adapter: FilterOptionAdapter? = null

    override val layoutId: Int
        get() = R.layout.fragment_media_type_filter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        filterViewModel.loadFilterItems()
        super.onViewCreated(view, savedInstanceState)
        setupAdapter()
        observeViewModel()
    }

    override fun onDestroyView() {
        // Cleared with the view so the fragment does not keep the adapter after its RecyclerView
        // is gone; observers reach it through ?. and do nothing while it is null.
        adapter = null
        super.onDestroyView()
    }

    private fun setupAdapter() {
        adapter = FilterOptionAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.mediaTypeRecyclerView).adapter = adapter
    }

    private fun observeViewModel() {
        // An event whose content was already taken yields null and is skipped by ?.let.
        filterViewModel.pending.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let {
                filterViewModel.updateSelection(it)
            }
        }
        filterViewModel.items.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let {
                adapter?.setItems(it)
            }
        }

        filterViewModel.selectedList.observe(viewLifecycleOwner) {
            filterViewModel.updateTitle()
        }
    }

    override fun onFilterItemClick(filterItem: FilterItem) {
        filterViewModel.toggleFilterItem(filterItem)
    }
}
