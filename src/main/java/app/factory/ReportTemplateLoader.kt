/*
 * Loads one report template's details by id from ReportRepository, subscribed on the io()
 * scheduler, and emits the template as returned.
 */
package app.factory

import app.domain.repository.ReportRepository
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.domain.models.ReportTemplate
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ReportTemplateLoader @Inject constructor(
    private val exportReportRepository: ReportRepository,
    private val schedulers: Schedulers
) {

    operator fun invoke(templateId: Int): Single<ReportTemplate> {
        return exportReportRepository.getReportTemplateDetailsByID(templateId)
            .subscribeOn(schedulers.io())
    }
}
