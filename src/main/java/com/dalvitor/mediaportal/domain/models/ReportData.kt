/*
 * Holds a report as a tree of value objects. ReportData carries report-level metadata, appearance
 * and report settings, section name links and sections, and each Section carries its own media
 * items and their ids. Every property has a default, so any level can be built with no arguments
 * and filled in partially. Nothing here derives one field from another, so consistency between
 * related fields is left to whoever builds the objects.
 */
package com.dalvitor.mediaportal.domain.models

import com.dalvitor.mediaportal.data.network.models.TopicFeedsResponse

/**
 * Because every parameter has a default, ReportData() is valid. However, headerLogo defaults to a
 * new Any(), which compares by identity, so two default-built reports are not equal under the
 * generated equals. reportTitle is the only var at this level and can be reassigned after
 * construction. copy() is shallow, so a copied report shares its section lists with the source.
 */
data class ReportData(
    val appearanceSettings: AppearanceSettings? = AppearanceSettings(),
    val contact: String? = "",
    val headerLogo: Any? = Any(),
    val isInternal: Boolean? = false,
    val isManual: Boolean? = false,
    val reportCreatedDate: String? = "",
    val reportCreatedTime: String? = "",
    val reportFormat: Int? = 0,
    val reportHtmlSummary: String? = "",
    val reportId: Int? = 0,
    val reportInstanceId: String? = "",
    val reportOutputType: Int? = 0,
    val reportSettings: ReportSettings? = ReportSettings(),
    val reportSummary: String? = "",
    var reportTitle: String? = "",
    val sectionNameLinks: List<SectionNameLink>? = listOf(),
    val sections: List<Section>? = listOf(),
    val sendToOwner: Boolean? = false,
    val templateLocation: String? = "",
    val totalReportItems: String? = "",
    val userEmail: String? = "",
    val userId: Int? = 0
) {
    /**
     * The alignment and date-display choices are independent flags. Nothing stops leftAlign,
     * centerAlign and rightAlign, or showDateOnly and showDateTime, from all being true at once,
     * so any reader of these flags decides which one wins. The colours are free-form strings with
     * no format check.
     */
    data class AppearanceSettings(
        val centerAlign: Boolean? = false,
        val hideDateTime: Boolean? = false,
        val leftAlign: Boolean? = false,
        val linkColor: String? = "",
        val rightAlign: Boolean? = false,
        val sectionDividerColor: String? = "",
        val showDateOnly: Boolean? = false,
        val showDateTime: Boolean? = false
    )

    /**
     * Each flag switches on one optional part of the report output. All of them default to false,
     * so a default ReportSettings enables none of them.
     */
    data class ReportSettings(
        val attachExcel: Boolean? = false,
        val attachPrintPDF: Boolean? = false,
        val highlightKeywords: Boolean? = false,
        val includeComments: Boolean? = false,
        val includeContent: Boolean? = false,
        val includeContentFullSize: Boolean? = false,
        val includeHeadline: Boolean? = false,
        val includeOutletLogo: Boolean? = false,
        val includePublicationTime: Boolean? = false,
        val showSyndication: Boolean? = false
    )

    /**
     * Pairs a section name with a navigationId. Section carries a field of the same name, which is
     * the only link between the two lists here, and neither side enforces uniqueness.
     */
    data class SectionNameLink(
        val navigationId: String? = "",
        val sectionName: String? = ""
    )

    /**
     * Unlike the report-level lists, mediaItemIds and mediaItems are non-null and default to
     * empty. mediaItemIds is a var, so it can be replaced without touching mediaItems, and nothing
     * keeps the two in step. The items are typed as TopicFeedsResponse.MediaItem, not the nested
     * MediaItem declared below. sortBy and summary default to fresh Any() values, so default-built
     * sections are unequal to each other.
     */
    data class Section(
        val htmlSummary: String? = "",
        val isDefaultGroup: Boolean? = false,
        val localId: String? = "",
        var mediaItemIds: List<Int> = listOf(),
        val mediaItems: List<TopicFeedsResponse.MediaItem> = listOf(),
        val navigationId: String? = "",
        val sectionId: String? = "",
        val sectionName: String? = "",
        val sortBy: Any? = Any(),
        val summary: Any? = Any(),
        val totalItems: String? = ""
    ) {
        /**
         * A flat record of one media item's display and metadata fields. Counts such as
         * circulation, followers and audience are strings, while wordCount and syndicationCount
         * are Ints, so numeric fields differ in how they must be read. The default
         * lastCommentDetails and the Any() defaults compare by identity, so two MediaItem()
         * instances are never equal.
         */
        data class MediaItem(
            val airDate: String? = "",
            val airDateDisplay: String? = "",
            val articleSize: Double? = 0.0,
            val articleType: String? = "",
            val asr: String? = "",
            val audience: String? = "",
            val audienceDemoFemale: String? = "",
            val audienceDemoMale: String? = "",
            val authorName: String? = "",
            val authorNameLink: Any? = Any(),
            val broadcastAbstract: String? = "",
            val circulation: String? = "",
            val classification: String? = "",
            val color: String? = "",
            val containsPhoto: String? = "",
            val contentLicense: Any? = Any(),
            val copyrightRestricted: Boolean? = false,
            val country: String? = "",
            val currency: String? = "",
            val followers: String? = "",
            val following: String? = "",
            val formattedDuration: String? = "",
            val formattedSize: String? = "",
            val fullText: String? = "",
            val fullTextUrl: Any? = Any(),
            val hasSyndications: Boolean? = false,
            val headline: String? = "",
            val headlineLink: String? = "",
            val imageUrl: Any? = Any(),
            val interviewees: String? = "",
            val isBroadcast: Boolean? = false,
            val isInvalidAuthor: Boolean? = false,
            val isOnline: Boolean? = false,
            val isPrint: Boolean? = false,
            val isSocial: Boolean? = false,
            val isTwitter: Boolean? = false,
            val keywords: String? = "",
            val language: String? = "",
            val lastCommentDetails: LastCommentDetails? = LastCommentDetails(),
            val location: String? = "",
            val mediaItemId: Int? = 0,
            val mediaTypeId: Int? = 0,
            val mediaTypeName: String? = "",
            val nonHeadlineItem: Boolean? = false,
            val orderNowLink: String? = "",
            val originalUrl: String? = "",
            val outletId: Int? = 0,
            val outletLink: String? = "",
            val outletLogoUrl: String? = "",
            val outletName: String? = "",
            val pageDuration: Double? = 0.0,
            val pageNo: String? = "",
            val pdfUrl: String? = "",
            val playNowLink: String? = "",
            val posts: String? = "",
            val profileUrl: String? = "",
            val programName: String? = "",
            val programSectionId: Int? = 0,
            val prospectId: String? = "",
            val publishedDate: String? = "",
            val publishedDateTime: String? = "",
            val sentimentIcon: String? = "",
            val sentimentLabel: String? = "",
            val sentimentScore: Double? = 0.0,
            val sourceType: String? = "",
            val state: String? = "",
            val summary: String? = "",
            val summaryId: String? = "",
            val syndicationCount: Int? = 0,
            val syndicationList: String? = "",
            val topicId: Int? = 0,
            val topicName: String? = "",
            val uniqueDailyVisitors: String? = "",
            val webThumbnailUrl: String? = "",
            val wordCount: Int? = 0,
            val wordCountDisplay: String? = ""
        ) {
            // This is a plain class with no properties, so its equals falls back to identity and
            // every instance differs from every other.
            class LastCommentDetails
        }
    }
}
