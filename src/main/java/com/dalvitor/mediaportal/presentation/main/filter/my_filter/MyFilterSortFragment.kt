/*
 * Shows sort options from an activity-scoped SortFilterViewModel and forwards the chosen one to
 * selectSortOption. It clears sort orders only when the selected option has really changed. Each
 * sortOptions list fills the adapter and then refreshes the labels.
 */
package com.dalvitor.mediaportal.presentation.main.filter.my_filter

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.presentation.main.filter.SortOptionAdapter
import com.dalvitor.mediaportal.presentation.main.search.sort.SortOption
import app.filter.SortFilterViewModel

class MyFilterSortFragment : BaseFragment(),
    SortOptionAdapter.SortOptionListener {

    private val viewModel: SortFilterViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { viewModelFactory }
    )

    private var adapter: SortOptionAdapter? = null
    override val layoutId: Int
        get() = R.layout.fragment_my_filter_sort

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are attached before the adapter exists, but LiveData delivers only once the
        // view lifecycle is started, which happens after setupAdapter has run.
        observeViewModel()
        setupAdapter()
    }

    override fun onDestroyView() {
        adapter = null
        super.onDestroyView()
    }

    private fun observeViewModel() {
        viewModel.sortOptions.observe(viewLifecycleOwner) {
            adapter?.setItems(it)
            viewModel.updateLabels()
        }

        // The option held when the view is built is remembered so that its first delivery is
        // ignored. With A stored, the first A is skipped and a later B calls clearSortOrders. A
        // recreated view captures the option again, so recreation alone does not clear.
        val initialOption = viewModel.selectedSortOption.value
        var initialDelivery = true
        viewModel.selectedSortOption.observe(viewLifecycleOwner) {
            val unchanged = initialDelivery && it == initialOption
            initialDelivery = false
            if (!unchanged) viewModel.clearSortOrders()
        }
    }

    private fun setupAdapter() {
        adapter = SortOptionAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.sortRecyclerView).adapter = adapter
    }

    override fun onSortOptionSelected(sortOption: SortOption) {
        viewModel.selectSortOption(sortOption)
    }
}
