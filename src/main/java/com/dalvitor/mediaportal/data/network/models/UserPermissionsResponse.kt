/*
 * Maps permission flags from their JSON keys to properties; for example, "BroadcastPackage" fills
 * showMediaStream. Four flags are nullable, and offBriefSearchInternal is a non-null Boolean.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class UserPermissionsResponse(
    @SerializedName("ShowSentiments")
    val showSentiments: Boolean?,
    @SerializedName("BroadcastPackage")
    val showMediaStream: Boolean?,
    @SerializedName("ReadOnlySentiments")
    val readOnlySentiments: Boolean?,
    @SerializedName("Off-BriefSearch")
    val offBriefSearch: Boolean?,
    @SerializedName("OffBriefSearchInternalOnly")
    val offBriefSearchInternal: Boolean,
)
