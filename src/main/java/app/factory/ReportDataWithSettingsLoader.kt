/*
 * Asks ReportRepository for a report's data url response and reduces it to a pair of its data and
 * settings, subscribed on the io() scheduler.
 */
package app.factory

import app.domain.repository.ReportRepository
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.domain.models.NewReport
import com.dalvitor.mediaportal.domain.models.ReportSettings
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ReportDataWithSettingsLoader @Inject  constructor(
    private val exportReportRepository: ReportRepository,
    private val schedulers: Schedulers
) {

    operator fun invoke(report: NewReport): Single<Pair<String?, ReportSettings?>> {
        return exportReportRepository.getReportDataUrl(report)
            .subscribeOn(schedulers.io())
            .flatMap {
                // Either half of the pair may be null; wrapping in Single.just makes this flatMap
                // act as a plain map.
                Single.just(it.data.to(it.settings))
            }
    }
}
