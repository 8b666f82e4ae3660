/*
 * Shows date filter options from an activity-scoped DateFilterViewModel and lets the user pick a
 * custom range. Taps go to applySelection. When the view model emits a customRangeEvent, a
 * CustomDateRangeDialog opens with that option's current range and this fragment as its listener.
 * The dates the dialog reports come back through onDateRangeChanged into setDateRange. Each new
 * filterItems list refreshes the selected label before the adapter shows it.
 */
package com.dalvitor.mediaportal.presentation.main.filter.my_filter

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.presentation.main.filter.DateRangeListener
import com.dalvitor.mediaportal.presentation.main.filter.FilterItem
import com.dalvitor.mediaportal.presentation.main.filter.FilterOption
import com.dalvitor.mediaportal.presentation.main.filter.FilterOptionAdapter
import com.dalvitor.mediaportal.presentation.main.filter.SelectionListener
import app.topics.ui.CustomDateRangeDialog
import app.filter.DateFilterViewModel
import java.util.Date

class MyFilterDateRangeFragment : BaseFragment(),
    FilterOptionAdapter.OnFilterItemClickListener,
    DateRangeListener,
    SelectionListener {

    private val viewModel: DateFilterViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { viewModelFactory }
    )
    private var adapter: FilterOptionAdapter? = null
    override val layoutId: Int
        get() = R.layout.fragment_my_filter_date

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAdapter()
        observeViewModel()
    }

    override fun onDestroyView() {
        adapter = null
        super.onDestroyView()
    }

    private fun setupAdapter() {
        adapter = FilterOptionAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.dateRecyclerView).adapter = adapter
    }

    private fun observeViewModel() {
        // Runs on every list emission, including the current value once the view lifecycle starts.
        viewModel.filterItems.observe(viewLifecycleOwner) { items ->
            viewModel.updateSelectedLabel()
            adapter?.updateItems(items)
        }

        // Only an event whose content has not been taken opens the dialog, and each dialog gets a
        // new CompositeDisposable.
        viewModel.customRangeEvent.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let { filterOption ->
                CustomDateRangeDialog.create(childFragmentManager, io.reactivex.disposables.CompositeDisposable(), filterOption.getDateRange(), this)
            }
        }
    }

    override fun onFilterItemClicked(dateFilter: FilterItem) {
        viewModel.applySelection(dateFilter)
    }

    /**
     * Dialog callback; the chosen range is kept in the view model rather than in this fragment.
     */
    override fun onDateRangeChanged(startDate: Date, endDate: Date) {
        viewModel.setDateRange(startDate, endDate)
    }

    override fun onItemDeselected(filterOption: FilterOption) {
    }

    override fun onItemSelected(filterOption: FilterOption) {
    }
}
