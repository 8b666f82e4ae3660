/*
 * Builds the email recipients for a report. It loads the report's data and settings from the
 * repository on the io() scheduler, then a private mapper turns the settings into an
 * EmailRecipient.
 */
package app.factory

import app.domain.repository.ReportRepository
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.domain.models.EmailRecipient
import com.dalvitor.mediaportal.domain.models.NewReport
import com.dalvitor.mediaportal.domain.models.ReportDataAndSettings
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class EmailRecipientLoader @Inject constructor(
    private val exportReportRepository: ReportRepository,
    private val schedulers: Schedulers
) {

    fun loadEmailRecipients(newReport: NewReport): Single<EmailRecipient> {
        // Both reportId and currentInstance.instanceId must be set. If either is null, !! throws a
        // NullPointerException here, before any Single is built.
        return exportReportRepository.getReportDataAndSettings(newReport.reportId!!, newReport.currentInstance?.instanceId!!)
            .subscribeOn(schedulers.io())
            .flatMap(EmailRecipientMapper)
    }

    private object EmailRecipientMapper : (ReportDataAndSettings) -> Single<out EmailRecipient> {
        override fun invoke(reportAndDataSettings: ReportDataAndSettings): Single<out EmailRecipient> {
            // When settings is null, the internal list becomes empty and the mailing recipients
            // stay null.
            return Single.just(
                EmailRecipient(
                    reportAndDataSettings.settings?.internalRecipients ?: emptyList(),
                    reportAndDataSettings.settings?.mailingRecipients
                )
            )
        }
    }
}
