/*
 * Room entity storing saved search IDs in table feed_id, one row per unique ID.
 */
package com.dalvitor.mediaportal.domain.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "feed_id")
data class FeedId (
    @PrimaryKey @ColumnInfo(name = "saved_search_id") var savedSearchID: String = ""
)
