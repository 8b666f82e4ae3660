/*
 * Groups a paged list with the live states of its first and later loads, an optional total count,
 * and callbacks to refresh, retry or clear it.
 */
package com.dalvitor.mediaportal.domain.models

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import app.feed3.ListState

data class Listing<T>(
    val pagedList: LiveData<PagedList<T>>,
    val initialLoadState: LiveData<ListState>,
    val loadMoreState: LiveData<ListState>,
    val totalItemCount: LiveData<String>? = null,
    val refresh: () -> Unit,
    val retry: () -> Unit,
    val clear: () -> Unit
)
