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

    operator fun invoke(body: String, emailSubject: String, emailReceiver: String): Completable {
        val profile = storageRepository.getUserProfile()
        // Argument order differs from invoke: receiver, then subject, then body, matching
        // emailReport's parameters.
        return exportReportRepository.emailReport(emailReceiver, emailSubject, body).subscribeOn(schedulers.io())
    }
}
