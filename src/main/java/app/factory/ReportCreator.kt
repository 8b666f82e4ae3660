/*
 * Forwards a new report and its format to ReportRepository.createReport, subscribed on the io()
 * scheduler so the request runs off the caller's thread; nothing is transformed on the way in or
 * out.
 */
package app.factory

import android.annotation.SuppressLint
import app.domain.repository.ReportRepository
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.domain.models.CreateReportFormat
import com.dalvitor.mediaportal.domain.models.CreatedReport
import com.dalvitor.mediaportal.domain.models.NewReport
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ReportCreator @Inject constructor(
    private val exportReportRepository: ReportRepository,
    private val schedulers: Schedulers

) {

    /**
     * key defaults to null and is passed through unchanged, so callers without a key still reach
     * createReport.
     */
    @SuppressLint("CheckResult")
    operator fun invoke(
        report: NewReport,
        createReportFormat: CreateReportFormat,
        key: String? = null
    ): Single<CreatedReport> {
        return exportReportRepository.createReport(report, createReportFormat, key)
            .subscribeOn(schedulers.io())
    }
}
