/*
 * Saves a report file reference for a report id and instance id through
 * ReportRepository.saveReportFile, returning a Completable subscribed on the io() scheduler.
 */
package app.factory

import app.domain.repository.ReportRepository
import app.schedulers.Schedulers
import io.reactivex.Completable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ReportS3Updater @Inject constructor(
    private val exportReportRepository: ReportRepository,
    private val schedulers: Schedulers
) {

    /**
     * s3File is passed as given; no format check happens here.
     */
    operator fun invoke(reportId: Int, reportInstanceId: String, s3File: String): Completable {
         return exportReportRepository.saveReportFile(reportId, reportInstanceId, s3File)
            .subscribeOn(schedulers.io())
    }
}
