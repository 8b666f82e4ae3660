/*
 * Holds one media item's details plus optional related lists and content rights; every field
 * except newsDetail is nullable, so callers must handle absent sections.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class NewsFeedDetailsResponse(
    @SerializedName("media_item_details")
    val newsDetail: MediaItemDetails,
    @SerializedName("synd_demo")
    val syndDemo: List<SyndDemo>?,
    @SerializedName("prospect_keywords")
    val keyWords: List<KeywordResponse>?,
    @SerializedName("interviewees")
    val interviewees: List<IntervieweeResponse>?,
    @SerializedName("productMentioned")
    val mentions: List<MentionResponse>?,
    @SerializedName("productSeen")
    val visuals: List<VisualResponse>?,
    @SerializedName("contentRights")
    val contentRights: ContentRights?

)
