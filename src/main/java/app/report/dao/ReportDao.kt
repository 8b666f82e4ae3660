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
     * Room fails the Single with EmptyResultSetException when no report has this id.
     */
    @Query("SELECT * from reports WHERE id=:mediaItemId LIMIT 1")
    fun getReport(mediaItemId: String): Single<Report>

    @Query("SELECT * from reports WHERE id IN (:mediaItemIds)")
    fun getReports(mediaItemIds: List<String>): Single<List<Report>>

    @Query("SELECT id from reports")
    fun getMediaItemIds(): Single<List<String>>

    @Query("SELECT * from reports")
    fun getAll(): Single<List<Report>>

    @Query("SELECT COUNT(*) from reports")
    fun getCount(): Single<Long>

    /**
     * REPLACE deletes a conflicting row and inserts the new one, returning its rowId.
     */
    @Insert(onConflict = REPLACE)
    fun insert(report: Report): Single<Long>

    @Delete
    fun delete(report: Report): Completable

    /**
     * Each report is inserted with REPLACE, and the returned rowIds follow the order of the input
     * list.
     */
    @Insert(onConflict = REPLACE)
    fun insertAll(reports: List<Report>): Single<List<Long>>

    @Query("DELETE FROM reports")
    fun clearAll(): Completable

    @Query("DELETE FROM reports WHERE id IN (:idList)")
    fun deleteByIds(idList: List<Int>): Completable

}
