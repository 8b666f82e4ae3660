/*
 * Requests the URL of an exported PDF for a given export request id from the repository. It
 * subscribes on the io() scheduler and passes the response through a private identity mapping.
 */
package app.factory

import app.domain.repository.ReportRepository
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.data.network.models.GetExportedPDFURLResponse
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ExportedPdfLoader @Inject constructor(
    private val exportReportRepository: ReportRepository,
    private val schedulers: Schedulers
) {

    fun loadExportedPdfUrl(requestId: Long): Single<GetExportedPDFURLResponse> {
        return exportReportRepository.fetchExportedPdfUrl(requestId)
            .subscribeOn(schedulers.io())
            .map(ExportedPdfIdentity)
    }

    /**
     * Returns its input as is, so the map step leaves both the response and its type unchanged.
     */
    private object ExportedPdfIdentity : (GetExportedPDFURLResponse) -> GetExportedPDFURLResponse {
        override fun invoke(response: GetExportedPDFURLResponse): GetExportedPDFURLResponse {
            return response
        }
    }
}
