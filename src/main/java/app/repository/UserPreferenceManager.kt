/*
 * Reads and writes the user's topic preferences through the web service: the feed filter, the
 * topic last-visited timestamps and the topic sort order. getFeedFilters and getTopicsSortOrder
 * both call the sort-order endpoint and turn an unsuccessful response into an error. The write
 * methods check a "success" key in the response map instead, and only saveFeedFilters turns a
 * failed save into an error.
 */
package app.repository

import app.domain.repository.TopicPreferencesRepository
import app.mapper.FeedFilterMapper
import com.dalvitor.mediaportal.data.network.DalvitorWebServices
import com.dalvitor.mediaportal.data.network.models.request.UpdateTopicOrderRequest
import com.dalvitor.mediaportal.data.network.models.request.UpdateUnreadCountTimestampRequest
import com.dalvitor.mediaportal.data.network.models.request.UserPreference
import com.dalvitor.mediaportal.domain.models.TopicOrderData
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject

data class UserPreferenceManager @Inject constructor(
    private val dalvitorWebServices: DalvitorWebServices,
    private val feedFilterMapper: FeedFilterMapper
) : TopicPreferencesRepository {
    /**
     * A missing filter is not an error here: it yields a new FilterItemSelected(), while
     * success=false fails with "Request Error".
     */
    override fun getFeedFilters(): Single<FilterItemSelected> {
        return dalvitorWebServices.getTopicsSortOrder()
            .flatMap {
                if (it.success) {
                    val filter: UserPreference.FeedFilter? = it.data.feedFilter
                    if (null != filter) {
                        val filterSelected: FilterItemSelected = feedFilterMapper.map(filter)
                        // Set only on the mapped filter, which tells a filter built from the saved
                        // preference apart from the new default instance returned when none is
                        // stored.
                        filterSelected.isTopicFilterDefault = false
                        return@flatMap Single.just(filterSelected)
                    } else {
                        return@flatMap Single.just(FilterItemSelected())
                    }
                } else {
                    return@flatMap Single.error(Throwable("Request Error"))
                }
            }
    }

    override fun saveFeedFilters(userPreference: UserPreference): Completable {
        return dalvitorWebServices.saveFeedFilters(userPreference)
            .flatMapCompletable {
                // The value is compared to true, so a missing key, a null or any other value ends
                // in an error.
                if (it["success"] == true)
                    Completable.complete()
                else Completable.error(Exception("Saving feed filters error"))
            }
    }

    override fun getTopicsLastVisited(): Single<Map<String, Long>> {
        return dalvitorWebServices.getTopicsLastVisitedDate(listOf("topicsLastVisitedDate"))
            .map {
                it.data.topicsLastVisitedDate
            }
    }

    override fun saveTopicsLastVisited(topicsLastVisitedDate: Map<String, Long>) : Single<Boolean> {
        return dalvitorWebServices.updateUnreadCountTimestamp(UpdateUnreadCountTimestampRequest(topicsLastVisitedDate))
            .map {
                // A missing or null success value becomes false, so a failed save reaches the
                // caller as a false result, not as an error.
                it["success"] ?: false
            }
    }

    override fun updateTopicsSortOrder(updateTopicOrderRequest: UpdateTopicOrderRequest): Single<Boolean> {
        return dalvitorWebServices.updateTopicsSortOrder(updateTopicOrderRequest).map {
            it["success"] ?: false
        }
    }

    override fun getTopicsSortOrder(): Single<List<TopicOrderData>> {
        return dalvitorWebServices.getTopicsSortOrder().flatMap {
            if (it.success)
                // A null sort order is replaced by an empty list, so a successful response never
                // yields null.
                Single.just(it.data.navbarSortOrder ?: emptyList())
            else
                Single.error(Throwable("Request Error"))
        }
    }
}
