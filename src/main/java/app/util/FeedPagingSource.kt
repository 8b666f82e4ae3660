/*
 * Serves an in-memory list of NewsFeed items to a PagedList as a single page. loadInitial passes
 * the whole list with 0 and items.size as the previous and next page keys. Because loadAfter and
 * loadBefore never call their callbacks, no further pages arrive.
 */
package app.util

import androidx.paging.PageKeyedDataSource
import androidx.paging.PageKeyedDataSource.LoadCallback
import androidx.paging.PageKeyedDataSource.LoadInitialCallback
import androidx.paging.PageKeyedDataSource.LoadInitialParams
import androidx.paging.PageKeyedDataSource.LoadParams
import com.dalvitor.mediaportal.domain.models.NewsFeed

class FeedPagingSource(private val items: MutableList<NewsFeed>) : PageKeyedDataSource<Int, NewsFeed>() {

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, NewsFeed>) {
        callback.onResult(items, 0, items.size)
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, NewsFeed>) {
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, NewsFeed>) {
    }
}
