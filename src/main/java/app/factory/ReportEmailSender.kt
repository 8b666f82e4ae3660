/*
 * Emails a report by passing receiver, subject and body to ReportRepository.emailReport, with the
 * request subscribed on the io() scheduler.
 */
package app.factory

import app.domain.repository.ReportRepository
import app.domain.repository.UserSessionStore
import app.schedulers.Schedulers
import io.reactivex.Completable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ReportEmailSender @Inject constructor(
    private val exportReportRepository: ReportRepository,
    private val storageRepository: UserSessionStore,
    private val schedulers: Schedulers
) {

    /**
     * sendTo, title and body are not checked here; they reach the repository as given.
     */
    fun sendReportEmail(body: String, title: String, sendTo: String): Completable {
        val profile = storageRepository.getUserProfile()
        // Argument order differs from sendReportEmail: receiver, then subject, then body, matching
        // emailReport's parameters.
        return exportReportRepository.emailReport(sendTo, title, body).subscribeOn(schedulers.io())
    }
}
