/*
 * Prepares a NewReport for saving, sends it to ReportRepository.saveReport, then reduces the
 * response to a SavedReport. The passed object is changed in place before the call, so afterwards
 * the caller sees isManual, userId and any defaults that were added. The save is subscribed on the
 * io() scheduler.
 */
package app.factory

import app.domain.repository.ReportRepository
import app.domain.repository.UserSessionStore
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.domain.models.NewReport
import com.dalvitor.mediaportal.domain.models.SavedReport
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ReportSaver @Inject constructor(
    private val exportReportRepository: ReportRepository,
    private val storageRepository: UserSessionStore,
    private val schedulers: Schedulers
) {

    operator fun invoke(newReport: NewReport): Single<SavedReport> {
        newReport.apply {
            isManual = true
            val profile = storageRepository.getUserProfile()
            // userId becomes null when no profile is stored.
            userId = profile?.userID?.toInt()
            // New reports get default appearance and field settings
            if (reportId == null) {
                // Only settings that are missing get filled, so values a caller already set are
                // kept; reports that already have a reportId are left as they are.
                if (appearanceSettings == null) {
                    appearanceSettings = NewReport.AppearanceSettings()
                }
                if (includeFields == null) {
                    includeFields = NewReport.IncludeFields()
                }
            }
        }
        return exportReportRepository.saveReport(newReport).subscribeOn(schedulers.io())
            .flatMap {
                // Only the two ids are kept from the response.
                Single.just(SavedReport(it.reportId, it.reportInstanceId))
            }
    }
}
