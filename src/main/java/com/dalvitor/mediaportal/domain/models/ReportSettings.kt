/*
 * Holds the full configuration of one report, with a default for every constructor property, so an
 * instance can be built from partial data. Nested types group appearance options, included fields,
 * the owner and the report sections. toServerSettings builds a new instance that keeps most
 * values, converts the owner through Owner.toServerOwner, and resets template, schedule and
 * section data. The conversion methods return new objects and never modify the instance they are
 * called on.
 */
package com.dalvitor.mediaportal.domain.models

/**
 * Because every property has a default, ReportSettings() alone produces a complete object. As a
 * data class, its equals, hashCode and copy cover every constructor property, including the var
 * ones, so reassigning a var changes equality and the hash code.
 */
data class ReportSettings (
    var activeFlag: Int? = 0,
    var allowRepeatedItems: Boolean = false,
    var attachPlainText: Boolean = false,
    var appearanceSettings: AppearanceSettings? = AppearanceSettings(),
    var attachExcel: Boolean? = false,
    var attachPrintPDF: Boolean = false,
    var contact: String = "service@company.example",
    var customerNumber: String? = "",
    var deliverySetId: Int = 4079,
    var displayActiveFlag: String? = "",
    var groupBy: String = "topicName",
    var groupOrder: Int? = 0,
    var headerLogoUrl: String? = null,
    val includeCoverPage: Boolean = false,
    val includeDownloadLink: Boolean = false,
    val internalRecipients: List<Int> = emptyList(),
    val isAutoSend: Boolean = false,
    val isInternal: Boolean = true,
    val isManual: Boolean = true,
    val isSettingsSameAsTemplate: Boolean = true,
    var lastModifiedTime: String = "",
    val mailingRecipients: String = "",
    val notifyIfNoData: Boolean = false,
    val owner: Owner? = Owner(),
    var includeFields: IncludeFields = IncludeFields(),
    val sections: List<Section> = emptyList(),
    var reportFiles: List<Any>? = emptyList(),
    var reportFormat: Int? = 0,
    val reportId: Int? = null,
    val reportOutputType: Int = 1,
    var reportTitle: String? = "",
    var reportType: Int = 1,
    val sendToSelf: Boolean = false,
    var showSyndication: Int? = 0,
    var sortBy: String? = "",
    var sortOrder: Int = 1,
    val templateLocation: String = "templates/default/list/dalvitor-email-digest.html",
    val topicId: String = "",
    val unsubscribeNotification: Boolean = false,
    var userId: Int? = 0,
    var reportTemplateId: Int? = null,
    var reportTemplateName: String = "No Template",
    val headerBannerUrl: Any? = null,
    val timeToSend: String? = null,
    var formattedSchedules: List<Any> = ArrayList(),
    var instances: List<Any> = ArrayList(),
    var topics:List<Any> = ArrayList(),
    var userTimezone: String = "",
    var currentInstance : NewReport.CurrentInstance? = null
){
    // Copy for the server: plain-text flag, sections and template/schedule fields go back to their defaults.
    fun toServerSettings(): com.dalvitor.mediaportal.domain.models.ReportSettings{
        // Builds a fresh instance instead of mutating this one. Values passed straight through,
        // such as appearanceSettings, includeFields, internalRecipients and reportFiles, are the
        // same object references, so both instances share them. A null owner stays null through
        // the safe call. For example, reportTemplateId 12 with three sections comes out as
        // reportTemplateId null and an empty sections list.
        return com.dalvitor.mediaportal.domain.models.ReportSettings(
            activeFlag = activeFlag,
            allowRepeatedItems = allowRepeatedItems,
            attachPlainText = false,
            appearanceSettings = appearanceSettings,
            attachExcel = attachExcel,
            attachPrintPDF = attachPrintPDF,
            contact = contact,
            customerNumber = customerNumber,
            deliverySetId = deliverySetId,
            displayActiveFlag = displayActiveFlag,
            groupBy = groupBy,
            groupOrder = groupOrder,
            headerLogoUrl = headerLogoUrl,
            includeCoverPage = includeCoverPage,
            includeDownloadLink = includeDownloadLink,
            internalRecipients = internalRecipients,
            isAutoSend = isAutoSend,
            isInternal = isInternal,
            isManual = isManual,
            isSettingsSameAsTemplate = isSettingsSameAsTemplate,
            lastModifiedTime = lastModifiedTime,
            mailingRecipients = mailingRecipients,
            notifyIfNoData = notifyIfNoData,
            owner = owner?.toServerOwner(),
            includeFields = includeFields,
            sections = emptyList(),
            reportFiles = reportFiles,
            reportFormat = reportFormat,
            reportId = reportId,
            reportOutputType = reportOutputType,
            reportTitle = reportTitle,
            reportType = reportType,
            sendToSelf = sendToSelf,
            showSyndication = showSyndication,
            sortBy = sortBy,
            sortOrder = sortOrder,
            templateLocation = templateLocation,
            topicId = topicId,
            unsubscribeNotification = unsubscribeNotification,
            userId = userId,
            reportTemplateId = null,
            reportTemplateName = "No Template",
            headerBannerUrl = null,
            timeToSend = null,
            formattedSchedules = ArrayList(),
            instances = ArrayList(),
            topics = ArrayList(),
            userTimezone = "",
            currentInstance = null
        )

    }

    // Every property is nullable but gets a non-null default except dateTimeSetting. A default
    // instance therefore has false alignment flags, empty color strings and a null
    // dateTimeSetting.
    data class AppearanceSettings (
        val centerAlign: Boolean? = false,
        val leftAlign: Boolean? = false,
        val linkColor: String? = "",
        val rightAlign: Boolean? = false,
        val sectionDividerColor: String? = "",
        val dateTimeSetting: String? = null
    ){
        /**
         * Keeps the alignment flags and colors as they are and always returns dateTimeSetting as
         * null, whatever the receiver held.
         */
        fun toServerAppearanceSettings(): AppearanceSettings{
            return AppearanceSettings(
                centerAlign = centerAlign,
                leftAlign = leftAlign,
                linkColor = linkColor,
                rightAlign = rightAlign,
                sectionDividerColor = sectionDividerColor,
                dateTimeSetting = null
            )

        }
    }

    // Each flag is nullable and defaults to false. Null and false are different values here, so
    // two instances that differ only in that way are not equal.
    data class IncludeFields (
        val highlightKeywords: Boolean? = false,
        val includeComments: Boolean? = false,
        val includeContent: Boolean? = false,
        val includeContentFullSize: Boolean? = false,
        val includeHeadline: Boolean? = false,
        val includeOutletLogo: Boolean? = false,
        val includePublicationTime: Boolean? = false
    )

    // The capitalised property names are used as they stand. Each property is nullable but
    // defaults to a non-null zero, false or empty string.
    data class Owner (
        val Active: Int? = 0,
        val ClientCountryId: Int? = 0,
        val CountryId: Int? = 0,
        val CustomerNumber: String? = "",
        val DisplayName: String? = "",
        val Email: String? = "",
        val HighlightKeyword: Boolean? = false,
        val SummaryMustHaveKeyword: Boolean? = false,
        val TimezonesTZKey: String? = "",
        val UserId: Int? = 0,
        val Username: String? = ""
    ){
        fun toServerOwner(): Owner{
            // The omitted TimezonesTZKey, UserId and Username fall back to their constructor
            // defaults. An owner with TimezonesTZKey "A", UserId 7 and Username "b" comes back
            // with "", 0 and "", while the other eight values are unchanged.
            return Owner(
                Active = Active,
                ClientCountryId = ClientCountryId,
                CountryId = CountryId,
                CustomerNumber = CustomerNumber,
                DisplayName = DisplayName,
                Email = Email,
                HighlightKeyword = HighlightKeyword,
                SummaryMustHaveKeyword = SummaryMustHaveKeyword
            )
        }
    }

    // There are no defaults here, so every argument must be supplied, although each one may be
    // null. toServerSettings replaces the whole sections list with an empty one.
    data class Section (
        var htmlSummary: String?,
        var isDefaultGroup: Boolean?,
        var localId: String?,
        var mediaItemIds: List<Int>?,
        var mediaItems: List<Any>?,
        var sectionId: String?,
        var sectionName: String?,
        var sortBy: SortBy?,
        var summary: Any?,
        var totalItems: String?
    ){
        /**
         * The direction and sort values are both nullable, and no range or allowed value is
         * checked for either of them in this type.
         */
        data class SortBy(
            var direction: Int?,
            var sort: String?
        )
    }
}
