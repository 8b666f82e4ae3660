package com.dalvitor.mediaportal.domain.models

import androidx.lifecycle.LiveData
import state.LoadState
import androidx.paging.PagedList

/**
 * Data class that is necessary for a UI to show a listing and interact w/ the rest of the system
 */
data class MediaOutletsListing<T>(
    // the LiveData of paged lists for the UI to observe
    val pagedList: LiveData<PagedList<T>>,
    // represents the initial load state of the list
    val initialLoadState: LiveData<LoadState>,
    // represents the load more / scroll load state of the list
    val loadMoreState: LiveData<LoadState>,
    // triggers a refresh on the list
    val refresh: () -> Unit,
    // requests a retry of failed operations
    val retry: () -> Unit,
    // clears a list
    val clear: () -> Unit
)
