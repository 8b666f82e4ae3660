/*
 * Room access for stored recent searches, ordered newest first by date_created. It looks searches
 * up by text, inserts with replace on conflict, and deletes by id or all at once.
 */
package app.report.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query
import com.dalvitor.mediaportal.domain.models.RecentSearch
import io.reactivex.Completable
import io.reactivex.Single

@Dao
interface RecentSearchDao {
    /**
     * Newest searches come first.
     */
    @Query("SELECT * FROM recent_search ORDER BY date_created DESC")
    fun getAll(): Single<List<RecentSearch>>

    @Query("DELETE FROM recent_search")
    fun clearAll(): Completable

    @Insert(onConflict = REPLACE)
    fun insert(recentSearch: RecentSearch): Single<Long>

    /**
     * LIKE matches ASCII letters case-insensitively, and this query adds no wildcards, so callers
     * supply any % pattern. With no match, the Single errors.
     */
    @Query("SELECT * FROM recent_search WHERE search_text LIKE :searchText LIMIT 1")
    fun findByText(searchText: String): Single<RecentSearch>

    @Query("SELECT * FROM recent_search ORDER BY date_created DESC LIMIT 1")
    fun getLatest(): Single<RecentSearch>

    @Query("DELETE FROM recent_search WHERE id=:id")
    fun deleteById(id: Int): Completable
}
