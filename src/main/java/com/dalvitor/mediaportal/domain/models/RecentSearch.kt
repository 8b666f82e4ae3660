package com.dalvitor.mediaportal.domain.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import app.util.nowDate
import app.util.nowMillis
import java.util.Date

@Entity(tableName = "recent_search")
data class RecentSearch(
        @ColumnInfo(name = "search_text") var searchText: String = ""
){
    /**
     * These body properties are left out of the data class's equals, hashCode and copy, and Room
     * assigns a value to 0 on insert.
     */
    @PrimaryKey(autoGenerate = true) var id: Int = 0
    @ColumnInfo(name = "date_created") var dateCreated : Date? =  nowDate()
    @ColumnInfo(name = "milliseconds_created") var milliSecondsCreate: Long? = nowMillis()
}
