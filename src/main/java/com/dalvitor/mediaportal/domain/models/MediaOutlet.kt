/*
 * Room entity for table media_outlet, keyed by id; Gson reads sourceName from the JSON key
 * sourceName.
 */
package com.dalvitor.mediaportal.domain.models

import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName

@Entity(tableName = "media_outlet")
data class MediaOutlet(
    var name: String = "",
    @SerializedName("sourceName")
    var sourceName: String = "",
    @PrimaryKey var id: String = ""
)
