package app.newsfeed3

import app.domain.repository.NewsFeedRepository
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.data.network.models.request.Compliance
import com.dalvitor.mediaportal.data.network.models.request.ComplianceResponse
import io.reactivex.Single
import javax.inject.Inject

class ComplianceLogger @Inject constructor(
    private val newsFeedRepository: NewsFeedRepository,
    private val schedulers: Schedulers
) {
    /**
     * The whole list goes to the repository in one call, then t is applied with schedulers.io().
     */
    fun logCompliance(complianceList: List<Compliance>): Single<ComplianceResponse> =
        newsFeedRepository.logMediaItemCompliance(complianceList).subscribeOn(schedulers.io())
}
