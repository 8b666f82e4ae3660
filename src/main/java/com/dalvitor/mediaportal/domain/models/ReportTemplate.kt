/*
 * Holds one report template as plain data: its ids, owner, schedules, files, topics and display
 * options. Every property has a default, so an instance can be built with no arguments.
 */
package com.dalvitor.mediaportal.domain.models

import java.util.ArrayList

/**
 * The vars before appearanceSettings can be changed in place; the vals after it need copy(). The
 * list properties hold untyped Any? elements and start as empty ArrayLists. appearanceSettings and
 * includeFields start as fresh objects, not null.
 */
data class ReportTemplate(
    var activeFlag: Int?= null,
    var customerNumber: String = "",
    var deliverySetId: Int?= null,
    var displayActiveFlag: String = "",
    var formattedSchedules: List<Any?> = ArrayList(),
    var instances: List<Any?> = ArrayList(),
    var lastModifiedTime: String = "",
    var reportFiles: List<Any?> = ArrayList(),
    var reportId: Int?= null,
    var reportTitle: String = "",
    var reportType: Int?= null,
    var topics: List<Any?> = ArrayList(),
    var userId: Int?= null,
    var userTimezone: String = "",
    val appearanceSettings: ReportSettings.AppearanceSettings? = ReportSettings.AppearanceSettings(),
    val attachExcel: Boolean? = null,
    val attachPrintPDF: Boolean? = null,
    val currentInstance: NewReport.CurrentInstance? = null,
    val groupBy: String? = null,
    val groupOrder: Int = 0,
    val headerLogoUrl: String? = null,
    val includeFields: ReportSettings.IncludeFields? = ReportSettings.IncludeFields(),
    val reportFormat: Int? = null,
    val showSyndication: Int? = null,
    val sortBy: String? = null,
    val sortOrder: String? = null
)
