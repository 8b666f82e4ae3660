package app.domain.repository

import com.dalvitor.mediaportal.domain.models.RecentSearch
import io.reactivex.Completable
import io.reactivex.Single

/**
 * Reads and inserts yield once through Single, while deletes and clears only signal completion.
 * saveRecentSearch yields a Long id but deleteRecentSearch takes an Int, so an inserted id must
 * fit in Int to be deleted through this call.
 */
interface RecentSearchRepository {

    /**
     * This will return List of RecentSearches present in a database
     *
     * @return Retrieves a list of RecentSearch objects from the data source.
     */
    fun getRecentSearches(): Single<List<RecentSearch>>

    /**
     * This will get a RecentSearch from the database based on the provided search text.
     *
     * @param searchText The search text of the RecentSearch to retrieve.
     * @return A RecentSearch object that matches the specified search text.
     */
    fun getRecentSearch(searchText: String): Single<RecentSearch>

    /**
     * This will save a new RecentSearch item to the database
     *
     * @param recentSearch The RecentSearch object to be saved to the database.
     * @return The ID of the newly inserted RecentSearch item.
     */
    fun saveRecentSearch(recentSearch: RecentSearch): Single<Long>

    /**
     * This will delete Recent search name
     *
     * @param id Recent search id
     * @return Returns completable object
     */
    fun deleteRecentSearch(id: Int): Completable

    /**
     * This will get latest RecentSearch from database
     *
     * @return a RecentSearch object
     */
    fun getLatestRecentSearch(): Single<RecentSearch>

    /**
     * This will clear RecentSearches from database
     *
     * @return nothing  after clearing the database
     */
    fun clearRecentSearches(): Completable
}
