/*
 * Gson model holding the m3u8_playlist string, which may be null.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class GetHLSMediaResponse(
    @SerializedName("m3u8_playlist")
    val m3u8Playlist: String?
)
