/*
 * Polls ReportRepository.getReportStatus for a created report until a status carries a download
 * url, emitting each status along the way.
 */
package app.factory

import android.annotation.SuppressLint
import app.domain.repository.ReportRepository
import app.domain.repository.UserSessionStore
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.domain.models.ReportStatus
import io.reactivex.Flowable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ReportStatusPoller @Inject constructor(
    private val exportReportRepository: ReportRepository,
    private val storageRepository: UserSessionStore,
    private val schedulers: Schedulers
) {

    @SuppressLint("CheckResult")
    operator fun invoke(createdReportId: String): Flowable<ReportStatus> {
        // repeat resubscribes to the status request each time it completes. takeUntil passes on
        // the first status with a non-empty downloadUrl and then ends the stream; null or empty
        // urls keep the loop going.
        return exportReportRepository.getReportStatus(createdReportId)
            .repeat()
            .takeUntil {
                !it.downloadUrl.isNullOrEmpty()
            }
            .subscribeOn(schedulers.io())
    }
}
