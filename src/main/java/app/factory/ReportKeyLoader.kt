/*
 * Fetches a report's parameters from ReportRepository, subscribed on the io() scheduler, and
 * extracts the key entry.
 */
package app.factory

import app.domain.repository.ReportRepository
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.domain.models.NewReport
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ReportKeyLoader @Inject constructor(
    private val exportReportRepository: ReportRepository,
    private val schedulers: Schedulers
) {

    operator fun invoke(report: NewReport): Single<String> {
        return exportReportRepository.getReportParams(report)
            .subscribeOn(schedulers.io())
            .flatMap {
                // A response without a key entry becomes an error with the message Key field
                // missing, so subscribers land in onError instead of receiving a value.
                if (it.containsKey("key"))
                    Single.just(it["key"])
                else
                    Single.error(Throwable("Key field missing"))
            }
    }
}
