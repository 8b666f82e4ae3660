package outlets

import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList
import app.topic.MediaOutletListingProvider
import app.util.Event
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.MediaOutlet
import com.dalvitor.mediaportal.domain.models.MediaOutletsListing
import presentation.filter.FilterAction
import presentation.filter.FilterScope
import state.LoadState
import javax.inject.Inject

/**
 * The more-filters outlet selection (activity-scoped): the outlets applied to the feed, the ones
 * picked on the search screen and not applied yet, and the paged outlet search, which leaves out
 * every selected outlet.
 */
class ContactsDataSourceFactory @Inject constructor(
    private val mediaOutletListingProvider: MediaOutletListingProvider,
    private val resources: Resources
) : ViewModel() {

    private val applied = arrayListOf<MediaOutlet>()
    private val pending = arrayListOf<MediaOutlet>()
    /** Applied and pending outlets, changed in place: the search's data sources read this list. */
    private val selection = arrayListOf<MediaOutlet>()

    private val searchText = MutableLiveData<String>()
    private val listing: LiveData<MediaOutletsListing<MediaOutlet>> = Transformations.map(searchText) {
        mediaOutletListingProvider.listMediaOutlets("outletName", it, true, selection)
    }
    private val outlets = Transformations.switchMap(listing) { it.pagedList }
    private val loadState = MediatorLiveData<LoadState?>().apply {
        addSource(Transformations.switchMap(listing) { it.initialLoadState }) { value = it }
    }
    private val filterState = MutableLiveData<FilterAction>()
    private val selectedOutlets = MutableLiveData<List<MediaOutlet>>(selection)
    private val navigateBack = MutableLiveData<Event<Boolean>>()
    private val filterScope = MutableLiveData<FilterScope>()

    private val appliedOutlets = MutableLiveData<ArrayList<MediaOutlet>>(applied)
    val mediaOutlets: LiveData<ArrayList<MediaOutlet>> get() = appliedOutlets
    val outletLabel = MutableLiveData("")

    fun search(text: String) {
        searchText.value = text
    }

    fun outlets(): LiveData<PagedList<MediaOutlet>> = outlets
    fun loadState(): LiveData<LoadState?> = loadState
    fun filterState(): LiveData<FilterAction> = filterState
    fun selectedOutlets(): LiveData<List<MediaOutlet>> = selectedOutlets
    fun navigateBack(): LiveData<Event<Boolean>> = navigateBack
    fun filterScope(): LiveData<FilterScope> = filterScope

    /** Reloads the search, so outlets selected since are left out. */
    fun refresh() {
        listing.value?.refresh?.invoke()
    }

    /** The outlets picked on the search screen and not applied yet. */
    fun currentSelection(): MutableList<MediaOutlet> = pending

    fun selectOutlet(outlet: MediaOutlet) {
        if (selection.none { it.id == outlet.id }) pending.add(outlet)
        onSelectionChanged()
    }

    fun removeOutlet(outlet: MediaOutlet) {
        pending.removeAll { it.id == outlet.id }
        if (applied.removeAll { it.id == outlet.id }) {
            appliedOutlets.value = applied
            // The last applied outlet removed: the selected-outlets screen has nothing left to show.
            if (applied.isEmpty()) navigateBack.value = Event(true)
        }
        onSelectionChanged()
    }

    /** Adds the given outlets (a copy: the caller may clear its list) to the applied ones. */
    fun applySelection(outlets: List<MediaOutlet>) {
        outlets.filter { o -> applied.none { it.id == o.id } }.forEach { applied.add(it) }
        appliedOutlets.value = applied
        onSelectionChanged()
    }

    /** Restores the applied outlets from a feed's filters. */
    fun setSelectedMediaOutlets(outlets: ArrayList<MediaOutlet>) {
        pending.clear()
        applied.clear()
        applied.addAll(outlets)
        appliedOutlets.value = applied
        onSelectionChanged()
    }

    /** The outlet row's subtitle: empty without outlets, else the count. */
    fun refreshSelection() {
        outletLabel.value = if (applied.isEmpty()) "" else
            resources.getQuantityString(R.plurals.selected_outlets, applied.size, applied.size)
    }

    /** Ends the loading shown for the outlet search. */
    fun hideLoading() {
        loadState.value = null
    }

    private fun onSelectionChanged() {
        selection.clear()
        selection.addAll(applied)
        selection.addAll(pending.filter { p -> applied.none { it.id == p.id } })
        selectedOutlets.value = selection
        filterScope.value = if (applied.isEmpty()) FilterScope.Global else FilterScope.Local
        // Apply is enabled while outlets are picked and not applied yet.
        filterState.value = if (pending.isEmpty()) FilterAction.Apply else FilterAction.Clear
    }
}
