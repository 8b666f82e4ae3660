package app.today

import com.dalvitor.mediaportal.domain.models.NewsFeed
import io.reactivex.Observable
import io.reactivex.ObservableSource

/**
 * Maps an empty feed list to Idle and any other list to Success, wrapped for flatMap.
 */
internal object UiStateMapper : (List<NewsFeed>) -> ObservableSource<out UiState> {
    override fun invoke(it: List<NewsFeed>): ObservableSource<out UiState> {
        return if (it.isEmpty()) {
            Observable.just(UiState.Idle)
        } else {
            Observable.just(UiState.Success(it))
        }
    }
}
