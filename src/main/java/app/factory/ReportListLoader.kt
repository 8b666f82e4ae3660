/*
 * Fetches the list of reports from ReportRepository.fetchReports, subscribed on the io()
 * scheduler, and emits it unchanged.
 */
package app.factory

import app.domain.repository.ReportRepository
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.domain.models.NewReport
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ReportListLoader @Inject constructor(
    private val exportReportRepository: ReportRepository,
    private val schedulers: Schedulers
) {

    operator fun invoke(): Single<List<NewReport>> {
        return exportReportRepository.fetchReports()
            .subscribeOn(schedulers.io())
    }
}
