/*
 * Shows the two sort directions for the current sort option as a list, marks the chosen one with a
 * check image, and writes a tap back into one of three sort selections on the view model before
 * calling onSortRefresh. setupToolbar reads that selection, builds the adapter and attaches it, so
 * it needs the fragment's view to exist. Each row's click subscription is collected in
 * rowClickDisposable, which onDestroyView clears. isExport and isFromFeed pick the selection in
 * the same order when reading and when writing.
 */
package com.dalvitor.mediaportal.presentation.main.search.sort

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.util.makeInvisible
import app.util.makeVisible
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.disposables.CompositeDisposable

class SortOptionFragment2(
    private val isExport: Boolean,
    private val onSortChanged: SortFragment.SortRefreshListener,
    private var isFromFeed: Boolean
) : BaseSortFragment() {

    override val layoutResId: Int = R.layout.fragment_sort_order
    override val titleResId: Int = R.string.change_sort_order

    lateinit var adapter: SortAdapter
    lateinit var mSortOption: SortOption

    private lateinit var mSelectedSortOption: SortSelection

    private val rowClickDisposable = CompositeDisposable()

    override fun setupViews() {
        requireView().findViewById<RecyclerView>(R.id.sortRecyclerView).addOnScrollListener(scrollListener)
    }

    override fun setupToolbar() {
        super.setupToolbar()
        setMainNavigationVisible(true)

        // isExport is checked first, so with isExport and isFromFeed both true the export
        // selection is used, not the feed one.
        val selectedSort = if (isExport) {
            viewModel.exportSortSelection.value
        } else if (!isFromFeed) {
            viewModel.searchSortSelection.value
        } else {
            viewModel.feedSortSelection.value
        }

        // A null value leaves mSelectedSortOption as it was. If it was never assigned, the rows
        // are not set up.
        if (selectedSort != null) {
            mSelectedSortOption = selectedSort
        }
        // Without a selection the RecyclerView gets no adapter, and adapter and mSortOption stay
        // unassigned, so reading them afterwards throws.
        if (!::mSelectedSortOption.isInitialized) return

        mSortOption = mSelectedSortOption.sortOption

        // Row click subscriptions are held in this fragment's disposable, cleared with the view.
        adapter = SortAdapter(
            rowClickDisposable,
            mSortOption.getSortOrder()
        )
        // With isAsc unset the row comes from the option's default order; a default of ASCENDING
        // passes isAsc(true), anything else isAsc(false).
        adapter.selectedItem = if (mSelectedSortOption.isAsc != null) {
            mSelectedSortOption.sortOption.isAsc(mSelectedSortOption.isAsc!!)
        } else {
            mSelectedSortOption.sortOption.isAsc(mSelectedSortOption.sortOption.getDefault() == SortOption.SortOrder.ASCENDING)
        }
        requireView().findViewById<RecyclerView>(R.id.sortRecyclerView).adapter = adapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeSortOptions()
    }

    override fun onDestroyView() {
        // clear() disposes the row subscriptions but leaves the composite usable, so a recreated
        // view can add new ones to the same instance.
        rowClickDisposable.clear()
        super.onDestroyView()
    }

    private fun observeSortOptions() {
        viewModel.selectedSortOrder.observe(viewLifecycleOwner) {
        }
    }

    companion object {}

    inner class SortAdapter(
        val compositeDisposable: CompositeDisposable,
        val items: List<SortOption.SortOrder>
    ) :
        RecyclerView.Adapter<SortAdapter.SortViewHolder>() {

        /**
         * Placeholder until setupToolbar replaces it with the selection's order before the adapter
         * is attached.
         */
        var selectedItem: SortOption.SortOrder = SortOption.SortOrder.DESCENDING

        override fun onBindViewHolder(holder: SortViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SortViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_sort, parent, false)
        )

        override fun getItemCount() = items.size

        inner class SortViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(item: SortOption.SortOrder) {
                itemView.findViewById<AppCompatTextView>(R.id.sortNameTextView).apply {
                    // The label depends on both the order and the fragment's mSortOption, which
                    // setupToolbar assigns before attaching this adapter.
                    text = item.getDisplayName2(itemView.context, this@SortOptionFragment2.mSortOption)
                }
                if (selectedItem == item) {
                    itemView.findViewById<AppCompatImageView>(R.id.sortSelectedImageView).makeVisible()
                } else {
                    itemView.findViewById<AppCompatImageView>(R.id.sortSelectedImageView).makeInvisible()
                }
            }

            /**
             * Subscribes once per holder, not per bind, so a recycled holder keeps one
             * subscription and finds its current row through adapterPosition at click time.
             */
            init {
                compositeDisposable.add(itemView.clicks().subscribe({
                    // A holder with no position reports -1, and getOrNull turns that into null, so
                    // the click is ignored instead of indexing out of range.
                    selectedItem = items.getOrNull(adapterPosition) ?: return@subscribe
                    // A full rebind is needed so the previously checked row hides its image as
                    // well.
                    notifyDataSetChanged()
                    // isAsc is changed in place on the current value; when that value is null
                    // nothing is stored, yet onSortRefresh below is still called.
                    if (isExport) {
                        (viewModel.exportSortSelection.value)?.apply {
                            isAsc = selectedItem == SortOption.SortOrder.ASCENDING
                        }

                    } else if (!isFromFeed) {
                        (viewModel.searchSortSelection.value)?.apply {
                            isAsc = selectedItem == SortOption.SortOrder.ASCENDING
                        }

                    } else {
                        (viewModel.feedSortSelection.value)?.apply {
                            isAsc = selectedItem == SortOption.SortOrder.ASCENDING
                        }
                    }
                    onSortChanged.onSortRefresh()
                }, {

                }))
            }
        }
    }
}
