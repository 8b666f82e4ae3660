/*
 * App settings split into content_urls, read as ContentUrl, and general, read as GeneralSetting.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class AppSetting(
    @SerializedName("content_urls")
    val contentUrls: ContentUrl,
    @SerializedName("general")
    val generalSettings:GeneralSetting,
)
