package app.mapper

import com.dalvitor.mediaportal.data.network.models.TopicGroupResponse
import com.dalvitor.mediaportal.domain.models.TopicGroup
import mapper.Mapper
import javax.inject.Inject

/**
 * Maps network response models to domain models.
 */
class TopicGroupMapper2 @Inject constructor( ) :
    Mapper<TopicGroupResponse, TopicGroup>() {
    /**
     * Map TopicGroup DTO to domain model
     */
    override fun map(from: TopicGroupResponse): TopicGroup {
        // Only the group id and name are copied. No other field of the response reaches the domain
        // model.
        return TopicGroup(
            id =  from.topicGroupId,
            name =  from.groupName
        )
    }
}
