/*
 * Shows the list of sort orders from an activity-scoped SortFilterViewModel and sends the user's
 * pick back through selectSortOrder. The observers are registered before the adapter exists.
 * LiveData only delivers values once the view lifecycle has started, so the adapter is in place by
 * the time items or the current option arrive. loadSortOrders is called last, after both observers
 * are attached.
 */
package com.dalvitor.mediaportal.presentation.main.filter.my_filter

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import app.filter.SortFilterViewModel
import app.filter.SortOrderAdapter
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.presentation.main.search.sort.SortOption

class MyFilterSortOrderFragment : BaseFragment(), SortOrderAdapter.OnSortOrderClickListener {
    override val layoutId: Int = R.layout.fragment_my_filter_sort_order

    /**
     * Activity scope lets other fragments in the same activity share the selected option and the
     * loaded orders.
     */
    private val viewModel: SortFilterViewModel by activityViewModels { viewModelFactory }

    /**
     * Nullable so it can be dropped in onDestroyView; both observers use safe calls on it.
     */
    private var adapter: SortOrderAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeViewModel()
        setupRecyclerView()

        viewModel.loadSortOrders()
    }

    private fun observeViewModel() {
        viewModel.selectedSortOption.observe(viewLifecycleOwner) {
            adapter?.setCurrentOption(it)
        }
        viewModel.sortOrders.observe(viewLifecycleOwner) {
            adapter?.setItems(it)
            // Runs after every delivery of the list, once the adapter already holds the new items.
            viewModel.updateLabels()
        }
    }

    private fun setupRecyclerView() {
        adapter = SortOrderAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.rvSortOrders).adapter = adapter
    }

    override fun onSortOrderSelected(sortOrder: SortOption.SortOrder) {
        viewModel.selectSortOrder(sortOrder)
    }

    override fun onDestroyView() {
        // Cleared before super so the fragment does not keep an adapter, which holds this
        // listener, after its views are gone.
        adapter = null
        super.onDestroyView()
    }
}
