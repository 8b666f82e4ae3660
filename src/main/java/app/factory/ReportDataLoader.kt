/*
 * Fetches report data from a given url through ReportRepository, subscribed on the io() scheduler.
 */
package app.factory

import app.domain.repository.ReportRepository
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.domain.models.ReportData
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ReportDataLoader @Inject constructor(
    private val exportReportRepository: ReportRepository,
    private val schedulers: Schedulers
) {

    /**
     * The emitted value may be null, as Single<ReportData?> allows, so callers must handle that
     * case.
     */
    operator fun invoke(url: String): Single<ReportData?> {
        return exportReportRepository.getReportData(url)
            .subscribeOn(schedulers.io())
    }
}
