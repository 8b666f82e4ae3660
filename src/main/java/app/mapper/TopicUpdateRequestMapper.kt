/*
 * Turns an edited topic detail into an update request. Id lists are flattened into comma-separated
 * strings, and share entries become request share details. Other fields are copied across
 * unchanged.
 */
package app.mapper

import com.dalvitor.mediaportal.data.network.models.TopicDetail
import com.dalvitor.mediaportal.data.network.models.request.TopicCreateRequest
import com.dalvitor.mediaportal.data.network.models.request.TopicUpdateRequest

import javax.inject.Inject

import mapper.Mapper

class TopicUpdateRequestMapper @Inject constructor() :
    Mapper<TopicDetail, TopicUpdateRequest>() {
    override fun map(from: TopicDetail): TopicUpdateRequest {
        // Each id string is built by appending an id plus a comma, so a non-empty string ends with
        // a trailing comma. For example, ids 4 and 7 give "4,7,", and an empty list gives "".
        var sourceIdsString = ""
        var excludedSourceIdsString = ""
        var excludedCommentatorIdsString = ""
        var commentatorIdsString = ""
        for (outlet in from.sourceIdList) {
            sourceIdsString += outlet.id.toString() + ","
        }

        for (outlet in from.excludedSourceIdList) {
            excludedSourceIdsString += outlet.id.toString() + ","
        }


        // Commentators use contactId and fall back to id when contactId is null. The excluded
        // commentators below follow the same rule.
        for (contactId in from.commentatorList) {

            if (contactId.contactId != null) {
                commentatorIdsString += contactId.contactId.toString() + ","
            } else {
                commentatorIdsString += contactId.id.toString() + ","
            }

        }


        for (contactId in from.excludedCommentatorIdList) {

            if (contactId.contactId != null) {
                excludedCommentatorIdsString += contactId.contactId.toString() + ","
            } else {
                excludedCommentatorIdsString += contactId.id.toString() + ","
            }

        }
        // In share entries, an isAdministrator of 1 becomes true and any other value becomes
        // false.
        val topicShareDetails = mutableListOf<TopicCreateRequest.TopicShareDetail>()
        if (from.topicShareDetails.isNotEmpty()) {
            for (userId in from.topicShareDetails) {
                topicShareDetails.add(
                    TopicCreateRequest.TopicShareDetail(
                        userId = userId.userId,
                        isAdministrator = userId.isAdministrator == 1
                    )
                )
            }
        }
        // Working on briefIds
        val newsFeedIdsString = from.editedBriefList?.joinToString(",") { it.briefId.toString() }
            .orEmpty()

        // newsFeedIds uses the joined brief ids, which have no trailing comma, for example "3,9".
        // When the edited brief list is null or empty, it falls back to the detail's own
        // newsFeedIds.
        val request = TopicUpdateRequest(
            topicId = from.topicId,
            topicName = from.topicName,
            owner = from.owner,
            isAdministrator = from.isAdministrator,
            searchText = from.searchText,
            newsFeedIds = newsFeedIdsString.ifEmpty { from.newsFeedIds },
            topicTypeId = from.topicTypeId,
            topicType = from.topicType,
            tagMediaitemToFolder = from.tagMediaitemToFolder,
            mediaTypeIdList = from.mediaTypeIdList,
            stateIdList = from.stateIdList,
            sourceIdList = sourceIdsString,
            commentatorList = commentatorIdsString,
            textLanguageId = from.textLanguageId,
            sentimentTypes = from.sentimentTypes,
            excludedCommentatorIdList = excludedCommentatorIdsString,
            excludedSourceIdList = excludedSourceIdsString,
            topicSourceId = from.topicSourceId,
            topicSourceType = from.topicSourceType,
            topicShareDetails = topicShareDetails
        )


        return request
    }
}
