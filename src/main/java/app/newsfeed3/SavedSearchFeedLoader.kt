/*
 * Asks the repository for the keys of a saved search, given its id, an optional filter selection
 * and an optional provider. It returns them as an Observable of strings that subscribes on the io
 * scheduler.
 */
package app.newsfeed3

import app.schedulers.Schedulers
import app.domain.repository.NewsFeedRepository
import com.dalvitor.mediaportal.data.network.models.Provider
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import io.reactivex.Observable

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SavedSearchFeedLoader @Inject constructor(
    private val newsFeedRepository: NewsFeedRepository,
    private val schedulers: Schedulers
) {

    fun loadSavedSearchFeed(savedSearchID : String, filterItemSelected: FilterItemSelected?,
                                  afrProvider: Provider?): Observable<String> {
        // Null filter and provider values go to the repository unchanged, and the io scheduler
        // takes effect only once the returned Observable is subscribed.
        val response = newsFeedRepository
                .getSavedSearchKeys(savedSearchID, filterItemSelected, afrProvider)
                .subscribeOn(schedulers.io())
        return response
    }

}
