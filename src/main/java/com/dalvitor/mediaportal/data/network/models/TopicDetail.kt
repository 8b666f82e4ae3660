/*
 * Holds one topic as Gson reads it from and writes it to JSON, with each field bound to a JSON key
 * by @SerializedName. Most fields are var, so a topic can be changed in place after parsing. The
 * list fields hold MediaOutlet, Contact and TopicSharedUser objects, while several id lists stay
 * plain strings.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName
import com.dalvitor.mediaportal.domain.models.Brief
import com.dalvitor.mediaportal.domain.models.MediaOutlet

data class TopicDetail(
    @SerializedName("topicId") val topicId: Int,
    @SerializedName("topicName") var topicName: String,
    @SerializedName("owner") val owner: String,
    @SerializedName("isAdministrator") val isAdministrator: Boolean = false,
    @SerializedName("searchText") var searchText: String,
    @SerializedName("newsFeedIds") var newsFeedIds: String,
    @SerializedName("topicTypeId") var topicTypeId: Int,
    @SerializedName("topicType") var topicType: String,
    @SerializedName("tagMediaitemToFolder") val tagMediaitemToFolder: Boolean,
    @SerializedName("mediaTypeIdList") var mediaTypeIdList: String,
    @SerializedName("stateIdList") var stateIdList: String,
    @SerializedName("sourceIdList") var sourceIdList: List<MediaOutlet>,
    @SerializedName("commentatorList") var commentatorList: List<Contact>,
    @SerializedName("textLanguageId") val textLanguageId: Int,
    @SerializedName("sentimentTypes") var sentimentTypes: String,
    @SerializedName("excludedCommentatorIdList") var excludedCommentatorIdList: List<Contact>,
    @SerializedName("excludedSourceIdList") var excludedSourceIdList: List<MediaOutlet>,
    @SerializedName("topicSourceId") val topicSourceId: String,
    @SerializedName("topicSourceType") val topicSourceType: String,
    @SerializedName("topicShareDetails") var topicShareDetails: List<TopicSharedUser>,
    @SerializedName("topicGroupId") val topicGroupId: Int,
    @Transient var editedBriefList: List<Brief>,
    @Transient var isEdited: Boolean = false,
    var commentatorType: Int = -1,
    var sourceIdType: Int = -1
)
