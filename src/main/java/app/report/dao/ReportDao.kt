/*
 * Room access for the report table. It reads reports by media item id, singly or in batches, along
 * with ids, counts and the full list. It inserts with replace on conflict and deletes by entity,
 * by id list or all rows.
 */
package app.report.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query
import com.dalvitor.mediaportal.domain.models.Report
import io.reactivex.Completable
import io.reactivex.Single

@Dao
interface ReportDao {

    /**
     * Room fails the Single with EmptyResultSetException when no report has this media item.
     */
    @Query("SELECT * from report where mediaItemId = :mediaItemId LIMIT 1")
    fun getReport(mediaItemId: String): Single<Report>

    /**
     * Room expands the list into the IN clause. When nothing matches, the Single yields an empty
     * list rather than an error.
     */
    @Query("SELECT * from report where mediaItemId IN (:mediaItemIds)")
    fun getReports(mediaItemIds: List<String>): Single<List<Report>>

    @Query("SELECT mediaItemId from report")
    fun getMediaItemIds(): Single<List<String>>

    @Query("SELECT * from report ORDER BY id desc")
    fun getAll(): Single<List<Report>>

    @Query("SELECT COUNT(*) from report")
    fun getCount(): Single<Long>

    /**
     * REPLACE overwrites a row with a conflicting key, so saving a report again updates it; the
     * Single yields the row id.
     */
    @Insert(onConflict = REPLACE)
    fun insert(report: Report): Single<Long>

    @Delete
    fun delete(report: Report): Completable

    @Insert(onConflict = REPLACE)
    fun insertAll(reports: List<Report>): Single<List<Long>>

    @Query("DELETE FROM report")
    fun clearAll(): Completable

    @Query("DELETE FROM report WHERE id IN (:idList)")
    fun deleteByIds(idList: List<Int>): Completable

}
