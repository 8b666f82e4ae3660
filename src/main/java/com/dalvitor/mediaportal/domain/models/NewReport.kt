/*
 * Holds the settings of a report being created or edited, along with its appearance, included
 * fields and latest run, and turns their stored date strings into date values. NewReport and its
 * nested types are plain mutable holders that implement Serializable, so the whole object can be
 * serialized as one unit. The date helpers only read fields that are already set and change
 * nothing.
 */
package com.dalvitor.mediaportal.domain.models

import annotations.ExcludedField
import app.util.formatDate
import app.util.parseDate
import app.util.parseDateTime
import java.io.File
import java.io.Serializable
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.util.Date
import java.util.Locale

/**
 * Every property has a default, so a report can be built with no arguments. lastModifiedTime is
 * the only val. Java serialization needs the runtime elements of the List<Any> fields to be
 * serializable too.
 */
data class NewReport(
    var reportId: Int? = null,
    var reportTitle: String = "",
    var isManual: Boolean? = null,
    var isAutoSend: Boolean = false,
    var timeToSend: String = "",
    var schedules: List<Any> = emptyList(),
    var sendToSelf: Boolean = false,
    var unsubscribeNotification: Boolean = false,
    var topicId: String = "",
    var themeId: Int = 0,
    var groupBy: String = "none",
    var groupOrder: Int = 0,
    var sortBy: String = "publishedDateTime",
    var sortOrder: Int = 0,
    var customGroupOrder: String? = null,
    var customSortOrder: String? = null,
    var reportType: Int = 1,
    var notifyIfNoData: Boolean = false,
    var allowRepeatedItems: Boolean = false,
    var attachExcel: Boolean = false,
    var reportFiles: List<Any> = emptyList(),
    var headerLogoUrl: String? = null,
    var headerBannerUrl: String? = null,
    var reportFormat: Int = 1,
    var showSyndication: Int = 0,
    var activeFlag: Int = 1,
    var customerNumber: String = "S05002",
    var deliverySetId: Int = 4079,
    var deletedSchedules: List<Any> = emptyList(),
    var userId: Int? = null,
    var appearanceSettings: AppearanceSettings? = null,
    var includeFields: IncludeFields? = null,
    var currentInstance: CurrentInstance? = null,
    var reportTemplateId: Int? = null,
    @field:ExcludedField
    var uri: String? = null,
    @field:ExcludedField
    var file: File? = null,
    val lastModifiedTime: String? = null
) : Serializable {

    /**
     * Reads lastModifiedTime as a 12-hour clock time with an AM/PM marker, with the date and time
     * separated by a comma.
     */
    fun parseLastDateModified(): Date? {
        return lastModifiedTime.parseDate("yyyy-MM-dd,hh:mm a")
    }

    /**
     * Returns null when lastModifiedTime is null, without calling the parser. Otherwise it passes
     * two patterns that differ only in the width of the AM/PM marker.
     */
    fun lastModifiedDateTime(): LocalDateTime? {
        return if (lastModifiedTime != null)
            lastModifiedTime.parseDateTime(
                "yyyy-MM-dd,hh:mm aa",
                "yyyy-MM-dd,hh:mm a"
            ) else
            null
    }


    /**
     * Alignment is kept as three separate booleans. The defaults leave only centerAlign true.
     */
    data class AppearanceSettings(
        var linkColor: String = "#0267EC",
        var sectionDividerColor: String = "#C3CBD4",
        var leftAlign: Boolean = false,
        var centerAlign: Boolean = true,
        var rightAlign: Boolean = false
    ) : Serializable

    data class IncludeFields(
        var highlightKeywords: Boolean = true,
        var includeComments: Boolean = true,
        var includeOutletLogo: Boolean = true,
        var includeContent: Boolean = true,
        var includeHeadline: Boolean = false,
        var includeContentFullSize: Boolean = false
    ) : Serializable

    /**
     * Mirrors one run of the report. Its three lastDateModified strings are all optional.
     */
    data class CurrentInstance(
        var instanceId: String = "",
        var totalItems: Int = 0,
        var newItems: Int = 0,
        var order: Int = -1,
        var statusName: String = "",
        var lastDateModified: String? = null,
        var lastDateModifiedDisplay: String? = null,
        var lastDateModifiedUTC: String? = null,
        var sections: List<Any> = emptyList()
    ) : Serializable {

        /**
         * Same pattern as the outer parseLastDateModified, but it reads this instance's
         * lastDateModified.
         */
        private fun parseLastDateModified(): Date? {
            return lastDateModified.parseDate("yyyy-MM-dd,hh:mm a")
        }

        // "Today" when the instance was last modified today, otherwise a short day and time
        fun getStatusDate(): String {
            // Formats to "dd MMM yyyy" and then parses back, which drops the time of day. Both
            // values then fall at midnight, so comparing their milliseconds compares calendar days
            // only.
            val formatter = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
            val currentDateAsDate = formatter.parse(formatter.format(Date()))
            val reportDate = formatter.parse(parseLastDateModified().formatDate("dd MMM yyyy"))

            return if (currentDateAsDate?.time == reportDate?.time) {
                "Today"
            } else {
                // Returns an empty string when lastDateModified cannot be parsed.
                parseLastDateModified()?.let { it.formatDate("dd MMM, HH:mm") } ?: ""
            }
        }

        /**
         * Expects a 'T' between date and time, with a zone offset at the end.
         */
        fun parseLastDateModifiedUTC(): Date? {
            return lastDateModifiedUTC.parseDate("yyyy-MM-dd'T'HH:mm:ssZZZZZ")
        }
    }
}
