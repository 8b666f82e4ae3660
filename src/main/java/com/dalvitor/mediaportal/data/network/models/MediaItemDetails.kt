package com.dalvitor.mediaportal.data.network.models

import c9.c_2

data class MediaItemDetails(
    @field:c_2("media_item_id") val mediaItemId: String,
    @field:c_2("summary_id") val metaDataItemId: String,
    @field:c_2("prospect_id") val prospectId: String,
    @field:c_2("parentId") val parentId: String?,
    @field:c_2("headline")val headline: String?,
    @field:c_2("pdf_url")val pdfUrl: String,
    @field:c_2("hyperlink")val hyperlink: String?,

    @field:c_2("media_type_id")val mediaTypeId: Int,
    @field:c_2("media_type")val mediaTypeName: String?,

    @field:c_2("commentator")val commentator: String,
    @field:c_2("source_name")val sourceName: String,
    @field:c_2("source_id")val sourceId: Long,
    @field:c_2("airdate")val airDate: String?,
    @field:c_2("sentiment_label")val sentimentLabel: String?,
    @field:c_2("abstract")val detail: String,
    @field:c_2("word_count")val wordCount: Long,
    @field:c_2("location")val location: String?,
    @field:c_2("language")val language: String?,

    @field:c_2("duration")val duration: String,
    @field:c_2("classification")val classification: String?,
    @field:c_2("state")val region: String?,
    @field:c_2("program_name")val program: String?,
    @field:c_2("article_type")val format: String?,
    @field:c_2("play_now_url")val playNowUrl: String,
    @field:c_2("copyright_restricted")val isCopyrightRestricted: Boolean?,
    @field:c_2("page_num")val pageNum: String?,

    @field:c_2("twitter_followers") val twitterFollowers: Long,
    @field:c_2("twitter_following")val twitterFollowing: Long,
    @field:c_2("twitter_posts")val twitterTweets: Long,

    @field:c_2("source_system")val sourceSystem: String?,
    @field:c_2("delivery_date")val deliveryDate: String?,
    @field:c_2("brief_name")val briefName: String?,
)
