/*
 * Describes one media item as received in a JSON network response and read by Gson. Each property
 * is bound to its JSON key through a field-level SerializedName, so property names can differ from
 * the keys. Nullable types mark the values the code allows to be absent or null, and the rest are
 * declared non-null.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class MediaItemDetails(
    @field:SerializedName("media_item_id") val mediaItemId: String,
    @field:SerializedName("summary_id") val metaDataItemId: String,
    @field:SerializedName("prospect_id") val prospectId: String,
    @field:SerializedName("parentId") val parentId: String?,
    @field:SerializedName("headline")val headline: String?,
    @field:SerializedName("pdf_url")val pdfUrl: String,
    @field:SerializedName("hyperlink")val hyperlink: String?,

    @field:SerializedName("media_type_id")val mediaTypeId: Int,
    @field:SerializedName("media_type")val mediaTypeName: String?,

    @field:SerializedName("commentator")val commentator: String,
    @field:SerializedName("source_name")val sourceName: String,
    @field:SerializedName("source_id")val sourceId: Long,
    @field:SerializedName("airdate")val airDate: String?,
    @field:SerializedName("sentiment_label")val sentimentLabel: String?,
    @field:SerializedName("abstract")val detail: String,
    @field:SerializedName("word_count")val wordCount: Long,
    @field:SerializedName("location")val location: String?,
    @field:SerializedName("language")val language: String?,

    @field:SerializedName("duration")val duration: String,
    @field:SerializedName("classification")val classification: String?,
    @field:SerializedName("state")val region: String?,
    @field:SerializedName("program_name")val program: String?,
    @field:SerializedName("article_type")val format: String?,
    @field:SerializedName("play_now_url")val playNowUrl: String,
    @field:SerializedName("copyright_restricted")val isCopyrightRestricted: Boolean?,
    @field:SerializedName("page_num")val pageNum: String?,

    @field:SerializedName("twitter_followers") val twitterFollowers: Long,
    @field:SerializedName("twitter_following")val twitterFollowing: Long,
    @field:SerializedName("twitter_posts")val twitterTweets: Long,

    @field:SerializedName("source_system")val sourceSystem: String?,
    @field:SerializedName("delivery_date")val deliveryDate: String?,
    @field:SerializedName("brief_name")val briefName: String?,
)
