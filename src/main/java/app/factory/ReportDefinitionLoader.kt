/*
 * Returns the repository's pending reports as SendTime entries on the caller's thread, with no
 * scheduler and no filtering.
 */
package app.factory

import app.domain.repository.ReportRepository
import app.email.SendTime
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ReportDefinitionLoader @Inject constructor(
    private val exportReportRepository: ReportRepository
) {

    fun listReportDefinitions(): List<SendTime> {
        return exportReportRepository.getPendingReports()
    }
}
