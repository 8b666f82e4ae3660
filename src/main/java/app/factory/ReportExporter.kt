/*
 * Requests an exported PDF from ReportRepository.exportPdfUrl and emits the string it returns.
 * Like PdfExporter, it reads the user id and provider from UserSessionStore at call time and
 * subscribes on the io() scheduler. It formats the summary with toHtmlLineBreaks rather than
 * toHtmlDivs.
 */
package app.factory

import app.domain.repository.ReportRepository
import app.domain.repository.UserSessionStore
import app.schedulers.Schedulers
import app.util.toHtmlLineBreaks
import com.dalvitor.mediaportal.data.network.models.Provider
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ReportExporter @Inject constructor(
    private val exportReportRepository: ReportRepository,
    private val storageRepository: UserSessionStore,
    private val schedulers: Schedulers
) {

    fun exportReport(
        prospectIdList: String,
        title: String,
        summary: String,
        sortByAsc: String,
        sortBy: String,
        groupBy: String
    ): Single<String> {
        val profile = storageRepository.getUserProfile()
        // Holds at most one provider, and stays empty when none is stored.
        val providers = mutableListOf<Provider>()
        storageRepository.getProvider()?.let { providers.add(it) }
        // Named arguments make the caller's order irrelevant; sortByAsc becomes sortAsc and the
        // provider list is sent as subscriptions.
        return exportReportRepository.exportPdfUrl(
            prospectList = prospectIdList,
            userId = profile?.userID,
            title = title,
            summary = summary.toHtmlLineBreaks(),
            groupBy = groupBy,
            sortBy = sortBy,
            sortAsc = sortByAsc,
            subscriptions = providers
        )
            .subscribeOn(schedulers.io())
            .map { if (it.isNotEmpty()) it else "" }
    }
}
