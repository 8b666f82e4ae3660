/*
 * Room entity for the report table. Its constructor fields take part in data-class equality and
 * copy, while the id and creation timestamps are declared in the body.
 */
package com.dalvitor.mediaportal.domain.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import app.util.nowDate
import app.util.nowMillis
import java.util.Date

@Entity(tableName = "report")
data class Report(

        var mediaItemId: String = "",

        @ColumnInfo(name = "prospect_id") var prospectId: String = "",

        var title: String = "",

        @ColumnInfo(name = "copyright_restricted") var isCopyrightRestricted: Int? = 0,

        var topicId: Int? = 0
){
    /**
     * Zero marks the key as unset, so Room generates one on insert. Two reports with equal fields
     * compare equal even if their ids differ.
     */
    @PrimaryKey(autoGenerate = true) var id: Int = 0
    /**
     * Both timestamps come from nowDate and nowMillis when the object is constructed, not when it
     * is saved.
     */
    @ColumnInfo(name = "date_created") var dateCreated : Date? =  nowDate()
    @ColumnInfo(name = "milliseconds_created") var milliSecondsCreate: Long? = nowMillis()
}
