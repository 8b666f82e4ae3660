/*
 * Describes one media item as parsed from a JSON payload, with each annotated property filled from
 * the JSON key named in its @SerializedName annotation.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * The annotation strings are the JSON keys exactly as written, so snake_case and camelCase keys
 * appear side by side, and renaming a Kotlin property leaves its mapping unchanged. Properties
 * typed with a question mark accept a missing or null key. topicId has no annotation, so Gson
 * reads it from a key spelled the same as the property. contentLicense and contentLicenseImgUrl
 * are the only var properties, both with null defaults, so they can be assigned after parsing;
 * contentRights holds a nested ContentRights object.
 */
data class MediaItem(
    @SerializedName("media_item_id")
    val mediaItemId: String,
    @SerializedName("summary_id")
    val summaryId: String,
    @SerializedName("prospect_id")
    val prospectId: String?,
    @SerializedName("headline")
    val headline: String,
    @SerializedName("parentId")
    val parentId: String?,
    @SerializedName("abstract")
    val abstract: String?,
    @SerializedName("full_text")
    val fullText: String?,
    @SerializedName("hyperlink")
    val hyperlink: String?,
    @SerializedName("pdf_url")
    val pdfUrl: String?,
    @SerializedName("play_now_url")
    val playNowUrl: String?,
    @SerializedName("source_system")
    val sourceSystem: String?,
    @SerializedName("media_type_id")
    val mediaTypeId: Int,
    @SerializedName("media_type")
    val mediaTypeName: String?,
    @SerializedName("sentiment_label")
    val sentimentLabel: String?,
    @SerializedName("commentator")
    val commentator: String?,
    @SerializedName("authorFacebookDisplayName")
    val authorFacebookDisplayName: String?,
    @SerializedName("authorTwitterDisplayName")
    val authorTwitterDisplayName: String?,
    @SerializedName("authorLinkedInUserName")
    val authorLinkedInUserName: String?,
    @SerializedName("delivered_datetime")
    val deliveredTime: String?,
    @SerializedName("date_created")
    val createdTime: String?,
    @SerializedName("air_date")
    val airDate: String?,
    @SerializedName("air_date_utc")
    val airDateUTC: String?,
    @SerializedName("source_name")
    val sourceName: String?,
    @SerializedName("location")
    val location: String?,
    @SerializedName("display_name")
    val displayName: String?,
    @SerializedName("state")
    val state: String?,
    @SerializedName("country")
    val country: String?,
    @SerializedName("page_duration")
    val pageDuration: Double?,
    @SerializedName("page_no")
    val pageNum: Int?,
    @SerializedName("word_count")
    val wordCount: Int?,
    @SerializedName("program_name")
    val program: String?,
    @SerializedName("copyright_restricted")
    val isCopyrightRestricted: Boolean?,
    @SerializedName("contentRights")
    val contentRights: ContentRights?,
    val topicId: Int,
    var contentLicense: String? = null,
    var contentLicenseImgUrl: String? = null
)
