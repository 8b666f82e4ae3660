/*
 * Converts a report-creation response into the domain CreatedReport, carrying over only its
 * reportId.
 */
package app.mapper

import com.dalvitor.mediaportal.data.network.models.CreateReportResponse
import com.dalvitor.mediaportal.domain.models.CreatedReport
import javax.inject.Inject
import javax.inject.Singleton
import mapper.Mapper

/**
 * The mapper holds no state, so one injected instance can be shared.
 */
@Singleton
class CreatedReportMapper @Inject constructor() : Mapper<CreateReportResponse, CreatedReport>() {
    override fun map(from: CreateReportResponse): CreatedReport {
        return CreatedReport(
            reportId = from.reportId
        )
    }

}
