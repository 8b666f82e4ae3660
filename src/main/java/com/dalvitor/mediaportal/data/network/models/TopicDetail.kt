package com.dalvitor.mediaportal.data.network.models

import c9.c_2
import com.dalvitor.mediaportal.domain.models.Brief
import com.dalvitor.mediaportal.domain.models.MediaOutlet

data class TopicDetail(
    @c_2("topicId") val topicId: Int,
    @c_2("topicName") var topicName: String,
    @c_2("owner") val owner: String,
    @c_2("isAdministrator") val isAdministrator: Boolean = false,
    @c_2("searchText") var searchText: String,
    @c_2("newsFeedIds") var newsFeedIds: String,
    @c_2("topicTypeId") var topicTypeId: Int,
    @c_2("topicType") var topicType: String,
    @c_2("tagMediaitemToFolder") val tagMediaitemToFolder: Boolean,
    @c_2("mediaTypeIdList") var mediaTypeIdList: String,
    @c_2("stateIdList") var stateIdList: String,
    @c_2("sourceIdList") var sourceIdList: List<MediaOutlet>,
    @c_2("commentatorList") var commentatorList: List<Contact>,
    @c_2("textLanguageId") val textLanguageId: Int,
    @c_2("sentimentTypes") var sentimentTypes: String,
    @c_2("excludedCommentatorIdList") var excludedCommentatorIdList: List<Contact>,
    @c_2("excludedSourceIdList") var excludedSourceIdList: List<MediaOutlet>,
    @c_2("topicSourceId") val topicSourceId: String,
    @c_2("topicSourceType") val topicSourceType: String,
    @c_2("topicShareDetails") var topicShareDetails: List<TopicSharedUser>,
    @c_2("topicGroupId") val topicGroupId: Int,
    @Transient var editedBriefList: List<Brief>,
    @Transient var isEdited: Boolean = false,
    var commentatorType: Int = -1,
    var sourceIdType: Int = -1
)
