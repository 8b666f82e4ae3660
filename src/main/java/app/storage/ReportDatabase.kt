/*
 * Opens the Room database of the app and serves five local repository interfaces from it, each
 * method handing its call straight to one DAO. Reports, recent searches, report options, feed ids
 * and media outlets each have their own DAO, all taken once from the same database instance. Every
 * method returns the RxJava Single or Completable its DAO produces, so the database work is
 * carried out when a caller subscribes.
 */
package app.storage

import android.content.Context
import androidx.room.Room
import app.domain.repository.FeedRepository
import app.domain.repository.MediaRepository
import app.domain.repository.RecentSearchRepository
import app.domain.repository.ReportLocalRepository
import app.domain.repository.ReportOptionRepository
import com.dalvitor.mediaportal.data.localstorage.AppDatabase
import com.dalvitor.mediaportal.domain.models.FeedId
import com.dalvitor.mediaportal.domain.models.RecentSearch
import com.dalvitor.mediaportal.domain.models.Report
import com.dalvitor.mediaportal.domain.models.ReportOption
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

/**
 * As a singleton, one database instance is shared by every interface this class implements.
 */
@Singleton
class ReportDatabase @Inject constructor(context: Context) : 
    ReportLocalRepository, RecentSearchRepository, ReportOptionRepository, 
    FeedRepository, MediaRepository {

    /**
     * Room runs these migrations in sequence from schema 6 upward when it opens the file and
     * throws if a stored version cannot be reached through the chain; changing the file name would
     * open a new, empty database.
     */
    private val database = Room
        .databaseBuilder(context, AppDatabase::class.java, "mediaportal-app")
        .addMigrations(
            AppDatabase.migration6To7,
            AppDatabase.migration7To8,
            AppDatabase.migration8To9,
            AppDatabase.migration9To10,
            AppDatabase.migration10To11,
            AppDatabase.migration11To12,
            AppDatabase.migration12To13
        )
        .build()

    /**
     * DAOs are fetched once at construction and reused by every call.
     */
    private val reportDao = database.getReportDao()
    private val recentSearchDao = database.getRecentSearchDao()
    private val reportOptionDao = database.getReportOptionDao()
    private val feedIdDao = database.getFeedIdDao()
    private val mediaDao = database.getMediaOutletDao()

    override fun deleteReports(idList: List<Int>): Completable {
        return reportDao.deleteByIds(idList)
    }

    override fun insertReports(reports: List<Report>): Single<List<Long>> {
        return reportDao.insertAll(reports)
    }


    override fun insertReport(report: Report): Single<Long> {
        return reportDao.insert(report)
    }
    
    override fun updateReport(report: Report): Completable {
        // Goes through the same insert as insertReport and drops the emitted row id, so whether an
        // existing row is replaced depends on the conflict handling of that insert.
        return reportDao.insert(report).ignoreElement()
    }
    
    override fun clearReports(): Completable {
        return reportDao.clearAll()
    }
    
    override fun getAllReports(): Single<List<Report>> {
        return reportDao.getAll()
    }
    
    override fun getReportByMediaItem(mediaItemId: String): Single<Report> {
        return reportDao.getReport(mediaItemId)
    }

    override fun getReportsByMediaItems(mediaItemIds: List<String>): Single<List<Report>>{
        return reportDao.getReports(mediaItemIds)
    }
    
    override fun getReportCount(): Single<Long> {
        return reportDao.getCount()
    }
    
    override fun deleteRecentSearch(id: Int): Completable {
        return recentSearchDao.deleteById(id)
    }
    
    override fun saveReportOption(reportOption: ReportOption): Single<Long> {
        return reportOptionDao.insert(reportOption)
    }
    
    override fun getReportOptions(): Single<List<ReportOption>> {
        return reportOptionDao.getAll()
    }
    
    override fun getDefaultReportOption(): Single<ReportOption> {
        return reportOptionDao.getDefault()
    }
    
    override fun clearReportOptions(): Completable {
        return reportOptionDao.clearAll()
    }
    
    override fun saveRecentSearch(recentSearch: RecentSearch): Single<Long> {
        return recentSearchDao.insert(recentSearch)
    }
    
    override fun getRecentSearches(): Single<List<RecentSearch>> {
        return recentSearchDao.getAll()
    }
    
    override fun clearRecentSearches(): Completable {
        return recentSearchDao.clearAll()
    }

    override fun getLatestRecentSearch(): Single<RecentSearch> {
        return recentSearchDao.getLatest()
    }

    override fun getRecentSearch(searchText: String): Single<RecentSearch> {
        return recentSearchDao.findByText(searchText)
    }

    override fun getMediaItemIds(): Single<List<String>> {
        return reportDao.getMediaItemIds()
    }

    override fun deleteAllFeeds(): Completable {
        return feedIdDao.clearAll()
    }

    /**
     * Hands the list to saveFeeds and emits the row ids that call returns, so subscribing writes
     * the given feed ids.
     */
    override fun getFeedIds(feedIds: List<FeedId>): Single<List<Long>> {
        return feedIdDao.saveFeeds(feedIds)
    }
}
