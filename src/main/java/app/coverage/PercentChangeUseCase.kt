/*
 * Computes the percent change in news-feed item counts for the given feed ids. It compares the
 * window from one day ago to now with the window from two days ago to one day ago. It requests
 * both counts from the repository, zips them, and passes them to a calculator that rounds to one
 * decimal; the zipped Single subscribes on the IO scheduler.
 */
package app.coverage

import app.domain.repository.CoverageRepository
import app.schedulers.Schedulers
import app.util.daysAgoIso
import app.util.nowIso8601
import io.reactivex.Single
import javax.inject.Inject
import kotlin.math.roundToInt

class PercentChangeUseCase @Inject constructor(
    private val coverageFolderRepository: CoverageRepository,
    private val schedulers: Schedulers
) {

    fun getPercentChange(newsFeedIds: String): Single<Double> {

        val previous24Observable = coverageFolderRepository.getNewsFeedCount(
            dateStart = daysAgoIso(2), dateEnd = daysAgoIso(1), newsFeedIds = newsFeedIds
        )

        val last24Observable = coverageFolderRepository.getNewsFeedCount(
            dateStart = daysAgoIso(1), dateEnd = nowIso8601(), newsFeedIds = newsFeedIds
        )

        // zipWith passes the last-24 count first, which matches invoke's (current, previous)
        // order; if either count request fails, the result fails.
        return last24Observable.zipWith(previous24Observable, PercentChangeCalculator::invoke)
            .subscribeOn(schedulers.io())
    }

    private object PercentChangeCalculator : (Int, Int) -> Double {

        override fun invoke(current: Int, previous: Int): Double {
            return calculatePercentChange(current, previous)
        }

        fun calculatePercentChange(next: Int, previous: Int): Double {
            // A zero previous count gives 100.0 when the new count is positive, for example 0 to
            // 5, and 0.0 otherwise, for example 0 to 0.
            return if (previous == 0 && next > 0) {
                100.0
            } else if (previous == 0) {
                // no change can be computed without a previous count
                0.0
            } else {
                // For 1 versus 3: -200/3 is -66.67, times 10 rounds to -667, which gives -66.7.
                val result = ((next - previous).toFloat() * 100) / previous
                (result * 10.0).roundToInt() / 10.0
            }
        }
    }

}
