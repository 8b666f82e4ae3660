/*
 * Room access for the feed_id table: bulk-inserts feed ids, skipping rows whose key already
 * exists, and deletes every row.
 */
package app.report.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.IGNORE
import androidx.room.Query
import com.dalvitor.mediaportal.domain.models.FeedId
import io.reactivex.Completable
import io.reactivex.Single

@Dao
interface FeedDao {

    /**
     * Each skipped duplicate shows up as -1 in the returned row id list.
     */
    @Insert(onConflict = IGNORE)
    fun saveFeeds(feedIds: List<FeedId>): Single<List<Long>>

    @Query("DELETE FROM feed_id")
    fun clearAll(): Completable

}
