/*
 * Links a list of news feeds with a list of reports in one ReportRepository.linkReports call,
 * returning a Completable subscribed on the io() scheduler.
 */
package app.factory

import app.domain.repository.ReportRepository
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.domain.models.NewReport
import com.dalvitor.mediaportal.domain.models.NewsFeed
import io.reactivex.Completable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ReportsSubmitter @Inject constructor(
    private val exportReportRepository: ReportRepository,
    private val schedulers: Schedulers
) {

    /**
     * It is not declared operator, so callers must write invoke(...) explicitly rather than using
     * call syntax.
     */
    fun invoke(newsFeeds: List<NewsFeed>, reports: List<NewReport>): Completable {
        return exportReportRepository.linkReports(newsFeeds, reports).subscribeOn(schedulers.io())
    }
}
