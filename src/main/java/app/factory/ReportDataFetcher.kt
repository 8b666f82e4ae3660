/*
 * Loads a report's data and settings by report id and instance id from ReportRepository,
 * subscribed on the io() scheduler, and emits the result as returned.
 */
package app.factory

import android.annotation.SuppressLint
import app.domain.repository.ReportRepository
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.domain.models.ReportDataAndSettings
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ReportDataFetcher @Inject constructor(
    private val exportReportRepository: ReportRepository,
    private val schedulers: Schedulers
) {

    /**
     * Both ids go straight through, and any repository error reaches the subscriber as this
     * Single's error.
     */
    @SuppressLint("CheckResult")
    operator fun invoke(reportId: Int, reportInstanceId: String): Single<ReportDataAndSettings> {
        return exportReportRepository.getReportDataAndSettings(reportId, reportInstanceId)
            .subscribeOn(schedulers.io())
    }
}
