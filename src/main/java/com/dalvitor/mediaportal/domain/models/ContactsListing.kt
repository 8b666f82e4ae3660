package com.dalvitor.mediaportal.domain.models

import androidx.lifecycle.LiveData
import state.LoadState
import androidx.paging.PagedList

/**
 * Bundles observable streams with callbacks; initialLoadState and loadMoreState are separate
 * LiveData, so each load phase is observed on its own.
 */
data class ContactsListing<T>(
    // the LiveData of paged lists for the UI to observe
    val pagedList: LiveData<PagedList<T>>,
    // represents the network request status to show to the user
    val initialLoadState: LiveData<LoadState>,
    val loadMoreState: LiveData<LoadState>,
    // refreshes the whole data and fetches it from scratch.
    val refresh: () -> Unit,
    // retriggers the last failed requests.
    val retry: () -> Unit,
    // Clears the list.
    val clear: () -> Unit
)
