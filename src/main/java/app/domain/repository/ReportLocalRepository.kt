package app.domain.repository

import com.dalvitor.mediaportal.domain.models.Report
import io.reactivex.Completable
import io.reactivex.Single

/**
 * insertReport yields Long row ids, while deleteReports takes Int ids, so ids above Int range
 * cannot be passed to deletion.
 */
interface ReportLocalRepository {

    /**
     * This will return list of Report present in a database
     *
     * @return a list of Report objects.
     */
    fun getAllReports(): Single<List<Report>>


    /**
     * This will get a Report from the database based on the provided media item id.
     *
     * @param mediaItemId The media item id of the Report to retrieve.
     * @return A Report object that matches the specified media item id.
     */
    fun getReportByMediaItem(mediaItemId: String): Single<Report>

    /**
     * Batch counterpart of getReportByMediaItem. It yields all matches for the given ids in one
     * list through a single emission.
     */
    fun getReportsByMediaItems(mediaItemIds: List<String>): Single<List<Report>>

    /**
     * This will save a new Report item to the database
     *
     * @param report The Report object to be saved to the database.
     * @return The ID of the newly inserted Report item.
     */
    fun insertReport(report: Report): Single<Long>

    /**
     * This will insert multiple Report items into the database
     *
     * @param reports A list of Report objects to be inserted into the database.
     * @return A list of row IDs for the newly inserted items.
     */
    fun insertReports(reports: List<Report>): Single<List<Long>>

    /**
     * This will update an existing Report item in the database
     *
     * @param report The Report object to be updated in the database.
     * @return nothing  after updating the specified item in the database.
     */
    fun updateReport(report: Report): Completable

    /**
     * This will delete one or more items from the Report table
     *
     * @param idList ids of the items to be deleted
     * @return nothing  after deleting the items
     */
    fun deleteReports(idList: List<Int>): Completable

    /**
     * This will clear Reports from database
     *
     * @return nothing  after clearing the database
     */
    fun clearReports(): Completable

    /**
     * Yields the stored media item ids as Strings, the same key type the lookups above take.
     */
    fun getMediaItemIds(): Single<List<String>>

    /**
     * The count is a Long, matching the Long row ids returned by inserts.
     */
    fun getReportCount(): Single<Long>
}
