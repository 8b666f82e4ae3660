/*
 * Room entity that keeps one set of report title, summary, grouping and sorting choices per row in
 * report_option. The id and timestamps in the body are left out of data-class equality and copy.
 */
package com.dalvitor.mediaportal.domain.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import app.util.nowDate
import app.util.nowMillis
import java.util.Date

/**
 * The property reportTile maps to the column report_title. report_summary has no ColumnInfo, so
 * its property name is used as the column name.
 */
@Entity(tableName = "report_option")
data class ReportOption(

        @ColumnInfo(name = "report_title") var reportTile: String = "",

        var report_summary: String = "",

        @ColumnInfo(name = "group_option_name") var groupOptionNamePDF: String = "",

        @ColumnInfo(name = "group_option_name_email") var groupOptionNameEmail: String? = "",

        @ColumnInfo(name = "sort_option_name") var sortOptionName: String = "",

        @ColumnInfo(name = "sort_option_asc") var sortOptionIsAsc: Int = 0
){
    /**
     * Zero means unset, so Room generates the key on insert.
     */
    @PrimaryKey(autoGenerate = true) var id: Int = 0
    @ColumnInfo(name = "date_created") var dateCreated : Date? =  nowDate()
    @ColumnInfo(name = "milliseconds_created") var milliSecondsCreate: Long? = nowMillis()
}
