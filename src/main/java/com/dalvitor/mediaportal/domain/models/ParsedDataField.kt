/*
 * Holds a parsed report payload as nested data classes whose fields are all optional, and turns it
 * into the matching ReportData types. Data.toServerDataField is the entry point: it copies its
 * scalar fields unchanged and calls the converter on each nested object and list item. Each nested
 * class has its own one-to-one converter, so the conversion runs down the tree in a single pass
 * and needs no shared state or call order. A null nested object stays null in the result, but a
 * null list becomes an empty list.
 */
package com.dalvitor.mediaportal.domain.models

/**
 * Because every property has a null default, a ParsedDataField can be built with no arguments, and
 * any key that is missing simply stays null.
 */
data class ParsedDataField(
    val `data`: Data? = null
) {
    /**
     * Every field here is nullable with a null default. Only the two lists and the two settings
     * objects need conversion; the other fields keep the same type in ReportData.
     */
    data class Data(
        val appearanceSettings: AppearanceSettings? = null,
        val contact: String? = null,
        val headerLogo: Any? = null,
        val isInternal: Boolean? = null,
        val isManual: Boolean? = null,
        val reportCreatedDate: String? = null,
        val reportCreatedTime: String? = null,
        val reportFormat: Int? = null,
        val reportHtmlSummary: String? = null,
        val reportId: Int? = null,
        val reportInstanceId: String? = null,
        val reportOutputType: Int? = null,
        val reportSettings: ReportSettings? = null,
        val reportSummary: String? = null,
        val reportTitle: String? = null,
        val sectionNameLinks: List<SectionNameLink>? = null,
        val sections: List<Section>? = null,
        val sendToOwner: Boolean? = null,
        val templateLocation: String? = null,
        val totalReportItems: String? = null,
        val userEmail: String? = null,
        val userId: Int? = null
    ) {
        /**
         * The two lists are built first so the ReportData constructor always gets a non-null list.
         * For example, sections = null gives sections = [] in the result, while three sections
         * give three converted sections in the same order. A null list and an empty list therefore
         * look the same after conversion.
         */
        fun toServerDataField(): ReportData {
            val serverSectionNameLinkList = mutableListOf<ReportData.SectionNameLink>()
            // The safe call skips the loop when the list is null, which leaves the target list
            // empty. forEach keeps the source order.
            sectionNameLinks?.forEach { serverSectionNameLinkList.add(it.toServerSectionNameLink()) }
            val serverSectionList = mutableListOf<ReportData.Section>()
            sections?.forEach { serverSectionList.add(it.toServerSection()) }
            // headerLogo is typed Any? and is passed on with no conversion, as are all the other
            // scalar fields.
            return ReportData(
                appearanceSettings = appearanceSettings?.toServerAppearanceSettings(),
                contact = contact,
                headerLogo = headerLogo,
                isInternal = isInternal,
                isManual = isManual,
                reportCreatedDate = reportCreatedDate,
                reportCreatedTime = reportCreatedTime,
                reportFormat = reportFormat,
                reportHtmlSummary = reportHtmlSummary,
                reportId = reportId,
                reportInstanceId = reportInstanceId,
                reportOutputType = reportOutputType,
                reportSettings = reportSettings?.toServerReportSettings(),
                reportSummary = reportSummary,
                reportTitle = reportTitle,
                sectionNameLinks = serverSectionNameLinkList,
                sections = serverSectionList,
                sendToOwner = sendToOwner,
                templateLocation = templateLocation,
                totalReportItems = totalReportItems,
                userEmail = userEmail,
                userId = userId
            )
        }

        /**
         * The alignment and date-display flags are separate Booleans. This class copies them as
         * given and does not check whether they conflict with each other.
         */
        data class AppearanceSettings(
            val centerAlign: Boolean? = null,
            val hideDateTime: Boolean? = null,
            val leftAlign: Boolean? = null,
            val linkColor: String? = null,
            val rightAlign: Boolean? = null,
            val sectionDividerColor: String? = null,
            val showDateOnly: Boolean? = null,
            val showDateTime: Boolean? = null
        ) {
            /**
             * Each property goes to the field of the same name, so null values stay null.
             */
            fun toServerAppearanceSettings(): ReportData.AppearanceSettings {
                return ReportData.AppearanceSettings(
                    centerAlign = centerAlign,
                    hideDateTime = hideDateTime,
                    leftAlign = leftAlign,
                    linkColor = linkColor,
                    rightAlign = rightAlign,
                    sectionDividerColor = sectionDividerColor,
                    showDateOnly = showDateOnly,
                    showDateTime = showDateTime

                )
            }
        }

        /**
         * Each setting is a three-state Boolean, where null means the value was not given.
         */
        data class ReportSettings(
            val attachExcel: Boolean? = null,
            val attachPrintPDF: Boolean? = null,
            val includeContent: Boolean? = null,
            val includeContentFullSize: Boolean? = null,
            val includeHeadline: Boolean? = null,
            val showSyndication: Boolean? = null

        ) {
            // Server-only settings are left at their defaults.
            fun toServerReportSettings(): ReportData.ReportSettings {
                // Only these six properties are passed by name; any other
                // ReportData.ReportSettings parameter takes its own default.
                return ReportData.ReportSettings(
                    attachExcel = attachExcel,
                    attachPrintPDF = attachPrintPDF,
                    includeContent = includeContent,
                    includeContentFullSize = includeContentFullSize,
                    includeHeadline = includeHeadline,
                    showSyndication = showSyndication
                )
            }
        }

        /**
         * Pairs a section name with a navigation id, kept as two independent nullable strings.
         */
        data class SectionNameLink(
            val navigationId: String? = null,
            val sectionName: String? = null
        ) {
            /**
             * Copies both fields straight across, with no check that they are present.
             */
            fun toServerSectionNameLink(): ReportData.SectionNameLink {
                return ReportData.SectionNameLink(
                    navigationId = navigationId,
                    sectionName = sectionName
                )
            }
        }


        /**
         * mediaItemIds is the only non-nullable field in the parsed model. It defaults to an empty
         * list, so a section without ids still converts to a list and not to null.
         */
        data class Section(
            val htmlSummary: String? = null,
            val isDefaultGroup: Boolean? = null,
            val localId: String? = null,
            val mediaItemIds: List<Int> = emptyList(),
            val sectionId: String? = null,
            val sectionName: String? = null,
            val sortBy: Any? = null,
            val summary: Any? = null,
            val totalItems: String? = null
        ) {
            /**
             * sortBy and summary are typed Any? and are passed on with no conversion. totalItems
             * stays a String, just as it is in the source.
             */
            fun toServerSection(): ReportData.Section {
                return ReportData.Section(
                    htmlSummary = htmlSummary,
                    isDefaultGroup = isDefaultGroup,
                    localId = localId,
                    mediaItemIds = mediaItemIds,
                    sectionId = sectionId,
                    sectionName = sectionName,
                    sortBy = sortBy,
                    summary = summary,
                    totalItems = totalItems
                )
            }
        }
    }
}
