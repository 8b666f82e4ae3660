/*
 * Loads the list of report templates from the repository as a Single subscribed on the io()
 * scheduler, with no mapping or filtering.
 */
package app.factory

import app.domain.repository.ReportRepository
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.domain.models.ReportTemplate
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ReportTemplateLoader2 @Inject constructor(
    private val exportReportRepository: ReportRepository,
    private val schedulers: Schedulers
) {

    fun loadTemplates(): Single<List<ReportTemplate>> {
        return exportReportRepository.fetchReportTemplates()
            .subscribeOn(schedulers.io())
    }
}
