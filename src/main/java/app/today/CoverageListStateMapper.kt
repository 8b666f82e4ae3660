package app.today

import com.dalvitor.mediaportal.domain.models.NewsFeed
import io.reactivex.Observable
import io.reactivex.ObservableSource

/**
 * Maps an empty feed list to Empty and any other list to Success, wrapped for flatMap.
 */
internal object CoverageListStateMapper : (List<NewsFeed>) -> ObservableSource<out CoverageListState> {
    override fun invoke(it: List<NewsFeed>): ObservableSource<out CoverageListState> {
        return if (it.isEmpty()) {
            Observable.just(CoverageListState.Empty)
        } else {
            Observable.just(CoverageListState.Success(it))
        }
    }
}
