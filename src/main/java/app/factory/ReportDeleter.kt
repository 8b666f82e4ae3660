/*
 * Deletes a report by id through ReportRepository, returning a Completable subscribed on the io()
 * scheduler; completion or error comes straight from the repository.
 */
package app.factory

import app.domain.repository.ReportRepository
import app.schedulers.Schedulers
import io.reactivex.Completable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ReportDeleter @Inject constructor(
    private val exportReportRepository: ReportRepository,
    private val schedulers: Schedulers
) {

    operator fun invoke(reportId: Int): Completable {
        return exportReportRepository.deleteReport(reportId).subscribeOn(schedulers.io())
    }
}
