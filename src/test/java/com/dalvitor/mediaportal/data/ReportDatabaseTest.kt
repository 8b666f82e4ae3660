/*
 * Round-trips reports, recent searches and report options through ReportDatabase on the
 * Robolectric application, blocking on each Rx call through the get and run helpers.
 */
package com.dalvitor.mediaportal.data

import app.storage.ReportDatabase
import com.dalvitor.mediaportal.domain.models.RecentSearch
import com.dalvitor.mediaportal.domain.models.Report
import com.dalvitor.mediaportal.domain.models.ReportOption
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReportDatabaseTest {
    private val db = ReportDatabase(RuntimeEnvironment.getApplication())

    // Room refuses the main thread, which is the test's thread under Robolectric.
    private fun <T : Any> Single<T>.get(): T = subscribeOn(Schedulers.io()).blockingGet()
    private fun Completable.run() = subscribeOn(Schedulers.io()).blockingAwait()

    @Test
    fun reportsSearchesAndOptionsAreStoredAndQueried() {
        val id = db.insertReport(Report("m1", "p1", "First")).get()
        db.insertReport(Report("m2", "p2", "Second")).get()
        // The update targets the first row by the id insertReport returned, so its title changes
        // and no third row appears, as the count of 2 confirms.
        db.updateReport(Report("m1", "p1", "Renamed").apply { this.id = id.toInt() }).run()
        assertEquals("Renamed", db.getReportByMediaItem("m1").get().title)
        assertEquals(listOf("m2", "m1").sorted(), db.getMediaItemIds().get().sorted())
        assertEquals(2L, db.getReportCount().get())
        // An id with no stored report, such as x, is simply absent from the result.
        assertEquals(listOf("m2"), db.getReportsByMediaItems(listOf("m2", "x")).get().map { it.mediaItemId })

        db.saveRecentSearch(RecentSearch("budget")).get()
        // The second search is dated a second later, so which search is latest and the
        // newest-first order are fixed.
        db.saveRecentSearch(RecentSearch("election").apply { dateCreated = java.util.Date(dateCreated!!.time + 1000) }).get()
        assertEquals("election", db.getLatestRecentSearch().get().searchText)
        // The pattern is passed with its own %, so budget matches bud%.
        assertEquals("budget", db.getRecentSearch("bud%").get().searchText)
        assertEquals(listOf("election", "budget"), db.getRecentSearches().get().map { it.searchText })

        db.saveReportOption(ReportOption("Weekly")).get()
        db.saveReportOption(ReportOption("Daily")).get()
        // The first saved option stays the default after a second one is added.
        assertEquals("Weekly", db.getDefaultReportOption().get().reportTile)
        db.clearReports().run()
        assertEquals(0L, db.getReportCount().get())
    }
}
