/*
 * Fetches reports with their instances from the repository. saveReports stores them locally, and
 * loadReports returns them sorted with the most recently modified first. Both paths subscribe on
 * the io() scheduler.
 */
package app.factory

import app.domain.repository.ReportRepository
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.domain.models.NewReport
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ReportSyncService @Inject constructor(
    private val exportReportRepository: ReportRepository,
    private val schedulers: Schedulers
) {

    /**
     * onErrorComplete makes the Completable finish normally even when the fetch or
     * saveReportsLocally fails.
     */
    fun saveReports(): Completable {
        return exportReportRepository.fetchReportsWithInstances()
            .subscribeOn(schedulers.io())
            .flatMapCompletable { reportsList ->
                Completable.fromCallable {
                    // This runs inside fromCallable, so the save happens on subscription, and any
                    // exception it throws becomes an error that onErrorComplete then swallows.
                    exportReportRepository.saveReportsLocally(reportsList)
                    reportsList
                }
            }.onErrorComplete()
    }

    fun loadReports(): Single<List<NewReport>> {
        return exportReportRepository.fetchReportsWithInstances()
            .flatMap(SortReportsByModified)
            .subscribeOn(schedulers.io())
    }

    private object SortReportsByModified : (List<NewReport>) -> Single<out List<NewReport>> {
        override fun invoke(reports: List<NewReport>): Single<out List<NewReport>> {
            return Single.just(
                reports.sortedWith(ReportModifiedComparator())
            )
        }

        // Most recently modified first
        class ReportModifiedComparator : Comparator<NewReport> {
            /**
             * A report with no currentInstance or no parsed date has a null time and ends up last.
             * Ties keep the repository's order because sortedWith is stable.
             */
            override fun compare(first: NewReport, second: NewReport): Int {
                return compareValues(
                    second.currentInstance?.parseLastDateModifiedUTC()?.time,
                    first.currentInstance?.parseLastDateModifiedUTC()?.time
                )
            }
        }
    }
}
