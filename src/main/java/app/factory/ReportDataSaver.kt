/*
 * Sends a report's data and settings to the repository to be saved, and returns the save response
 * as a Single subscribed on the io() scheduler.
 */
package app.factory

import app.domain.repository.ReportRepository
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.data.network.models.SaveReportDataResponse
import com.dalvitor.mediaportal.domain.models.ReportData
import com.dalvitor.mediaportal.domain.models.ReportSettings
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ReportDataSaver @Inject constructor(
    private val exportReportRepository: ReportRepository,
    private val schedulers: Schedulers
) {

    fun saveReportData(reportData: ReportData, reportSettings: ReportSettings): Single<SaveReportDataResponse> {
        // Both arguments go to the repository together, and the response comes back without any
        // mapping.
        return exportReportRepository.saveReportData(reportData, reportSettings)
            .subscribeOn(schedulers.io())
    }
}
