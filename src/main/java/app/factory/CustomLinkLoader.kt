/*
 * Wraps the repository's custom-link request for one report instance and moves its subscription
 * onto the scheduler from schedulers.io().
 */
package app.factory

import app.domain.repository.ReportRepository
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.domain.models.ReportCustomLink
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CustomLinkLoader @Inject constructor(
    private val exportReportRepository: ReportRepository,
    private val schedulers: Schedulers
) {

    fun loadCustomLink(reportId: Int, reportInstanceId: String): Single<ReportCustomLink> {
        // subscribeOn only changes where the repository's Single is subscribed; the value and any
        // error pass through unchanged.
        return exportReportRepository.getReportCustomLink(reportId, reportInstanceId)
            .subscribeOn(schedulers.io())
    }
}
