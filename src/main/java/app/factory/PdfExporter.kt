/*
 * Builds a PDF export request from the stored session and the caller's options, then hands it to
 * ReportRepository.exportPdf. The user id and provider are read from UserSessionStore at call
 * time. The summary is rewritten by toHtmlDivs. The request is subscribed on the io() scheduler.
 */
package app.factory

import app.domain.repository.ReportRepository
import app.domain.repository.UserSessionStore
import app.schedulers.Schedulers
import app.util.toHtmlDivs
import com.dalvitor.mediaportal.data.network.models.ExportPDFResponse
import com.dalvitor.mediaportal.data.network.models.Provider
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PdfExporter @Inject constructor(
    private val exportReportRepository: ReportRepository,
    private val storageRepository: UserSessionStore,
    private val schedulers: Schedulers
) {

    operator fun invoke(
        prospectIdList: String,
        title: String,
        summary: String,
        sortAsc: String,
        sortBy: String,
        groupBy: String
    ): Single<ExportPDFResponse> {
        // A missing profile yields a null userId rather than an error.
        val profile = storageRepository.getUserProfile()
        // Holds at most one provider, and stays empty when no provider is stored.
        val providers = mutableListOf<Provider>()
        storageRepository.getProvider()?.let { providers.add(it) }
        // Arguments are positional, so they must follow exportPdf's order: groupBy, sortBy,
        // sortAsc go in the reverse of this method's parameter order.
        return exportReportRepository.exportPdf(
            prospectIdList,
            profile?.userID,
            title,
            summary.toHtmlDivs(),
            groupBy,
            sortBy,
            sortAsc,
            providers
        )
            .subscribeOn(schedulers.io())
            .map { it }
    }
}
