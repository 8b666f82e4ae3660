package com.dalvitor.mediaportal.data.network.models

import c9.c_2

/**
 * Annotation strings mix snake_case and camelCase ("parentId", "contentRights"), so keep each one
 * unchanged when renaming a property. topicId has no annotation. contentLicense and
 * contentLicenseImgUrl are mutable and default to null, so they can be filled in after
 * construction. Date and time fields stay unparsed strings.
 */
data class MediaItem(
    @c_2("media_item_id")
    val mediaItemId: String,
    @c_2("summary_id")
    val summaryId: String,
    @c_2("prospect_id")
    val prospectId: String?,
    @c_2("headline")
    val headline: String,
    @c_2("parentId")
    val parentId: String?,
    @c_2("abstract")
    val abstract: String?,
    @c_2("full_text")
    val fullText: String?,
    @c_2("hyperlink")
    val hyperlink: String?,
    @c_2("pdf_url")
    val pdfUrl: String?,
    @c_2("play_now_url")
    val playNowUrl: String?,
    @c_2("source_system")
    val sourceSystem: String?,
    @c_2("media_type_id")
    val mediaTypeId: Int,
    @c_2("media_type")
    val mediaTypeName: String?,
    @c_2("sentiment_label")
    val sentimentLabel: String?,
    @c_2("commentator")
    val commentator: String?,
    @c_2("authorFacebookDisplayName")
    val authorFacebookDisplayName: String?,
    @c_2("authorTwitterDisplayName")
    val authorTwitterDisplayName: String?,
    @c_2("authorLinkedInUserName")
    val authorLinkedInUserName: String?,
    @c_2("delivered_datetime")
    val deliveredTime: String?,
    @c_2("date_created")
    val createdTime: String?,
    @c_2("air_date")
    val airDate: String?,
    @c_2("air_date_utc")
    val airDateUTC: String?,
    @c_2("source_name")
    val sourceName: String?,
    @c_2("location")
    val location: String?,
    @c_2("display_name")
    val displayName: String?,
    @c_2("state")
    val state: String?,
    @c_2("country")
    val country: String?,
    @c_2("page_duration")
    val pageDuration: Double?,
    @c_2("page_no")
    val pageNum: Int?,
    @c_2("word_count")
    val wordCount: Int?,
    @c_2("program_name")
    val program: String?,
    @c_2("copyright_restricted")
    val isCopyrightRestricted: Boolean?,
    @c_2("contentRights")
    val contentRights: ContentRights?,
    val topicId: Int,
    var contentLicense: String? = null,
    var contentLicenseImgUrl: String? = null
)
