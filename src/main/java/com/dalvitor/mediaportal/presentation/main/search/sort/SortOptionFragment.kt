/*
 * Shows a selectable list of sort options for one of three sort configurations held in the shared
 * viewModel: export, search or feed. isExport takes precedence, and isFromFeed then picks feed
 * over search. setupToolbar builds the option list, creates the adapter and seeds its selected
 * option from the matching configuration, falling back to DATE. A row click writes the new option
 * into that configuration, publishes selectedSort and sortingAscend, notifies onSortChanged and
 * rebinds every row so the check mark moves. Row click subscriptions are collected in
 * rowClickDisposable and cleared in onDestroyView.
 */
package com.dalvitor.mediaportal.presentation.main.search.sort

import io.reactivex.disposables.CompositeDisposable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.util.applyRecyclerElevation
import app.util.makeGone
import app.util.makeInvisible
import app.util.makeVisible
import com.google.android.material.appbar.AppBarLayout
import com.dalvitor.mediaportal.R
import disposables.DisposableBag
import timber.log.Timber
import com.jakewharton.rxbinding3.view.clicks

class SortOptionFragment(private val isExport : Boolean, private val onSortChanged: SortFragment.SortRefreshListener, private var isFromFeed : Boolean) : BaseSortFragment() {

    override val layoutResId = R.layout.fragment_sort_option

    override val titleResId = R.string.change_sort_option

    /**
     * Assigned only in setupToolbar, so reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: SortAdapter

    /**
     * Uses clear rather than dispose in onDestroyView, so the container still accepts
     * subscriptions from rows created for a later view.
     */
    private val rowClickDisposable = CompositeDisposable()

    override fun setupViews() {
        requireView().findViewById<AppBarLayout>(R.id.appBarLayout).applyRecyclerElevation(
            requireView().findViewById(R.id.sortRecyclerView),
            resources.getDimension(R.dimen.app_bar_elevation)
        )
    }

    override fun setupToolbar() {
        super.setupToolbar()
        setMainNavigationVisible(true)
        val sortList = if(isExport) getExportSortOptions() else getSearchSortOptions()
        adapter = SortAdapter(rowClickDisposable, sortList)
        // Example: with isExport false, isFromFeed true and a null feedSortConfiguration value,
        // the check mark starts on DATE.
        adapter.selected = if(isExport) (viewModel.exportSortConfiguration.value?.sortOption ?: SortOption.DATE) else if(!isFromFeed) (viewModel.sortConfiguration.value?.sortOption ?: SortOption.DATE) else (viewModel.feedSortConfiguration.value?.sortOption ?: SortOption.DATE)
        requireView().findViewById<RecyclerView>(R.id.sortRecyclerView).adapter = adapter
    }

    /**
     * Has nine options in display order. Unlike the search list, it has no MEDIA_TYPE,
     * MEDIA_CONTACT, SIZE_DURATION or WORD_COUNT entries.
     */
    private fun getExportSortOptions(): List<SortOption> {
        return mutableListOf<SortOption>().apply {
            add(SortOption.DATE)
            add(SortOption.MEDIA_OUTLET)
            add(SortOption.SENTIMENT)
            add(SortOption.SECTION_PROGRAM)
            add(SortOption.HEADLINE)
            add(SortOption.REGION)
            add(SortOption.MARKET)
            add(SortOption.LOCATION)
            add(SortOption.PAGE_NUMBER)
        }
    }

    /**
     * Has twelve options, shown in this order.
     */
    private fun getSearchSortOptions() = mutableListOf<SortOption>().apply {
        add(SortOption.DATE)
        add(SortOption.MEDIA_TYPE)
        add(SortOption.MEDIA_OUTLET)
        add(SortOption.SENTIMENT)
        add(SortOption.SECTION_PROGRAM)
        add(SortOption.MEDIA_CONTACT)
        add(SortOption.LOCATION)
        add(SortOption.REGION)
        add(SortOption.MARKET)
        add(SortOption.SIZE_DURATION)
        add(SortOption.PAGE_NUMBER)
        add(SortOption.WORD_COUNT)
    }

    private fun observeSelection() {
        // Selection changes are observed but need no handling here.
        viewModel.selectedSort.observe(viewLifecycleOwner) {
        }
    }

    inner class SortAdapter(
        val compositeDisposable: DisposableBag,
        val items: List<SortOption>
    ) : RecyclerView.Adapter<SortAdapter.SortViewHolder>() {

        /**
         * Decides which row shows the check mark. It is replaced by setupToolbar and by every row
         * click.
         */
        var selected = SortOption.DATE

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SortViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.row_sort, parent, false)
            return SortViewHolder(view)
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: SortViewHolder, position: Int) {
            holder.bind(items[position])
        }

        inner class SortViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            init {
                // Subscribes once per holder rather than per bind, so a recycled holder never
                // stacks extra click handlers. The handler reads the holder's position at click
                // time.
                compositeDisposable.add(itemView.clicks().subscribe({
                    // adapterPosition is NO_POSITION (-1) when the holder has no current position,
                    // so getOrNull returns null and the click is dropped.
                    selected = items.getOrNull(adapterPosition) ?: return@subscribe
                    Timber.d("${viewModel.sortConfiguration.value?.sortOption}  $selected")

                    if(isExport){
                        // The direction resets to null only when the option actually changes.
                        // Example: a config at DATE with isAsc true, tapped on MARKET, becomes
                        // MARKET with isAsc null. Re-tapping DATE keeps isAsc true. A null
                        // configuration value makes these writes no-ops.
                        if (viewModel.exportSortConfiguration.value?.sortOption != selected) {
                            viewModel.exportSortConfiguration.value?.isAsc = null
                        }
                        viewModel.exportSortConfiguration.value?.sortOption = selected
                    }
                    else{
                        if(!isFromFeed){
                            if (viewModel.sortConfiguration.value?.sortOption != selected) {
                                viewModel.sortConfiguration.value?.isAsc = null
                            }
                            viewModel.sortConfiguration.value?.sortOption = selected
                        } else{
                            if (viewModel.feedSortConfiguration.value?.sortOption != selected) {
                                viewModel.feedSortConfiguration.value?.isAsc = null
                            }
                            viewModel.feedSortConfiguration.value?.sortOption = selected
                        }
                    }

                    // The configuration is updated before the listener runs, so onSortRefresh sees
                    // the new option.
                    viewModel.selectedSort.value = selected
                    viewModel.sortingAscend.value = selected.getDefault()
                    onSortChanged.onSortRefresh()
                    // Rebinding every row hides the old check mark and shows the new one.
                    notifyDataSetChanged()
                }, { }))

            }

            fun bind(item: SortOption) {
                itemView.findViewById<AppCompatTextView>(R.id.sortNameTextView).text = item.getDisplayName(itemView.context)
                if (selected == item) {
                    itemView.findViewById<AppCompatImageView>(R.id.sortSelectedImageView).makeVisible()
                } else {
                    itemView.findViewById<AppCompatImageView>(R.id.sortSelectedImageView).makeInvisible()
                }
                // Only the last row shows the trailing space. Other rows set it gone explicitly
                // because a recycled holder may previously have been the last row.
                if(adapterPosition == items.size-1){
                    itemView.findViewById<View>(R.id.space).makeVisible()
                }
                else{
                    itemView.findViewById<View>(R.id.space).makeGone()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeSelection()
    }

    override fun onDestroyView() {
        // Clears click subscriptions while the views still exist and before the base teardown
        // runs.
        rowClickDisposable.clear()
        super.onDestroyView()
    }

    companion object{

    }

}
