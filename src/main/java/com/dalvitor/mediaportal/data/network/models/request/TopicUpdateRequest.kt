/*
 * Holds the fields of a topic as one Gson-serializable object, with each property's
 * @SerializedName matching its own name exactly. Most list-like values, such as newsFeedIds,
 * mediaTypeIdList, stateIdList and the excluded id lists, are carried as single Strings rather
 * than arrays, so callers must build those strings themselves. Share details reuse the nested
 * TopicShareDetail type from TopicCreateRequest.
 */
package com.dalvitor.mediaportal.data.network.models.request

import com.google.gson.annotations.SerializedName

/**
 * A plain class, not a data class, so it has no generated equals or copy, and its var fields can
 * be changed after construction. isAdministrator defaults to false but is not last, so a caller
 * that omits it must pass the later arguments by name.
 */
class TopicUpdateRequest(
    @SerializedName("topicId")
    val topicId: Int,
    @SerializedName("topicName")
    var topicName: String,
    @SerializedName("owner")
    val owner: String,
    @SerializedName("isAdministrator")
    val isAdministrator: Boolean = false,
    @SerializedName("searchText")
    var searchText: String,
    @SerializedName("newsFeedIds")
    var newsFeedIds: String,
    @SerializedName("topicTypeId")
    var topicTypeId: Int,
    @SerializedName("topicType")
    var topicType: String,
    @SerializedName("tagMediaitemToFolder")
    val tagMediaitemToFolder: Boolean,
    @SerializedName("mediaTypeIdList")
    var mediaTypeIdList: String,
    @SerializedName("stateIdList")
    var stateIdList: String,
    @SerializedName("sourceIdList")
    var sourceIdList: String,
    @SerializedName("commentatorList")
    var commentatorList: String,
    @SerializedName("textLanguageId")
    val textLanguageId: Int,
    @SerializedName("sentimentTypes")
    var sentimentTypes: String,
    @SerializedName("excludedCommentatorIdList")
    var excludedCommentatorIdList: String,
    @SerializedName("excludedSourceIdList")
    var excludedSourceIdList: String,
    @SerializedName("topicSourceId")
    val topicSourceId: String,
    @SerializedName("topicSourceType")
    val topicSourceType: String,
    @SerializedName("topicShareDetails")
    var topicShareDetails: List<TopicCreateRequest.TopicShareDetail>
)
