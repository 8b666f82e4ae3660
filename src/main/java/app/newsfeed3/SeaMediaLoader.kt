package app.newsfeed3

import app.domain.repository.NewsFeedRepository
import app.schedulers.Schedulers
import io.reactivex.u_2
import javax.inject.Inject

class SeaMediaLoader @Inject constructor(
    private val schedulers: Schedulers,
    private val newsFeedRepository: NewsFeedRepository
) {

    /**
     * Delegates to getSEAMedia with prospectId, then applies t with schedulers.io2().
     */
    fun loadSeaMedia(prospectId: Long): u_2<String> =
        newsFeedRepository.getSEAMedia(prospectId)
            .t(schedulers.io2())
}
