package app.newsfeed3

import app.domain.repository.NewsFeedRepository
import app.schedulers.Schedulers
import io.reactivex.Single
import javax.inject.Inject

class SeaMediaLoader @Inject constructor(
    private val schedulers: Schedulers,
    private val newsFeedRepository: NewsFeedRepository
) {

    /**
     * Delegates to getSEAMedia with prospectId, then applies t with schedulers.io().
     */
    fun loadSeaMedia(prospectId: Long): Single<String> =
        newsFeedRepository.getSEAMedia(prospectId)
            .subscribeOn(schedulers.io())
}
