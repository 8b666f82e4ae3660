/*
 * Declares how the user's feed filter choice, the order of topics, and a Long value for each topic
 * key are read and saved. Each operation is an RxJava Single or Completable, so nothing happens
 * until a caller subscribes, and the result or error arrives through that subscription.
 */
package app.domain.repository

import com.dalvitor.mediaportal.data.network.models.request.UpdateTopicOrderRequest
import com.dalvitor.mediaportal.data.network.models.request.UserPreference
import com.dalvitor.mediaportal.domain.models.TopicOrderData
import com.dalvitor.mediaportal.presentation.main.filter.FilterItemSelected
import io.reactivex.Completable
import io.reactivex.Single

interface TopicPreferencesRepository {

    fun getFeedFilters(): Single<FilterItemSelected>

    fun saveFeedFilters(userPreference: UserPreference): Completable

    fun getTopicsSortOrder(): Single<List<TopicOrderData>>

    fun updateTopicsSortOrder(updateTopicOrderRequest: UpdateTopicOrderRequest): Single<Boolean>

    fun getTopicsLastVisited(): Single<Map<String, Long>>

    fun saveTopicsLastVisited(topicsLastVisitedDate: Map<String, Long>): Single<Boolean>

}
