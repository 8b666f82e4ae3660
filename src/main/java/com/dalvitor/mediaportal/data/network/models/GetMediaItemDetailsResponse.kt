/*
 * Models the JSON body of a media item details response, parsed with Gson: the outer wrapper holds
 * a success flag and a data object, which in turn holds one MediaItemDetails. MediaItemDetails
 * carries the raw fields plus two computed display strings. Its nested deserializer parses the
 * object with a plain Gson, then sets asr from the raw JSON so that it ends up as a string, empty
 * when absent or null.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import com.google.gson.annotations.SerializedName

import java.lang.reflect.Type
import java.text.NumberFormat

/**
 * Wraps a response from the MediaItemDetails API call.
 */
data class GetMediaItemDetailsResponse(
    val success: Boolean,
    @SerializedName("data") val data: GetMediaItemDetailsData
) {
    /**
     * Middle layer matching the JSON nesting data, then mediaItemDetails.
     */
    data class GetMediaItemDetailsData(val mediaItemDetails: MediaItemDetails)

    /**
     * Fields are matched to JSON keys by name, except keywords, which reads keywordDetails. The
     * var fields can be changed after parsing; asr is overwritten by the deserializer below.
     */
    data class MediaItemDetails(
        val topicId: Int,
        var prospectId: String,
        val mediaItemId: Int,
        var summaryId: String = "",
        var authorName: String = "",
        val sourceId: Long,
        val outletId: Int,
        var outletName: String = "",
        var mediaTypeName: String = "",
        var mediaTypeId: Int = 0,
        var headline: String = "",
        var mediaOutletLogo: String = "",
        var publishedDateTime: String = "",
        var deliveredDateTime: String = "",
        val hyperlink: String = "",
        val url: String = "",
        val sentiment: String = "",
        val summary: String = "",
        val location: String? = "",
        val country: String? = null,
        val jpegFileName: Int? = null,
        val pictureFolder: String? = null,
        val bodyText: String? = null,
        val region: String? = null,
        val pageNumber: Int? = null,
        val sourceSystemId: Int? = null,
        val section: String? = null,
        val classification: String? = null,
        val format: String? = null,
        val copyRightMessage: String? = null,
        val showDisclaimerMsg: Boolean? = null,
        val copyrightRestricted: Boolean? = null,
        val isOffBriefItem: Boolean? = null,
        val sourceSystem: String? = null,
        val mediaEntityId: Int? = null,
        val audienceMale: Int? = null,
        val audienceFemale: Int? = null,
        var asr: String,
        val uvd: Long,
        val language: String? = null,
        val duration: String,
        val currency: String? = null,
        val audience: Int? = null,
        val playNowUrl: String? = null,
        val embeddedPlayNowLink: String? = null,
        val orderNowUrl: String? = null,
        val pdfUrl: String? = "",
        val bannerimageurl: String? = null,
        val thumbnailUrl: String? = null,
        val streamType: String? = null,
        val mediaContactUrl: String? = null,
        val mediaOutletUrl: String? = null,
        val contentRights: ContentRights? = null,
        val getBroadcastUrls: Boolean? = null,
        @SerializedName("keywordDetails") val keywords: List<KeywordResponse> = emptyList(),
        val interviewees: List<String> = emptyList(),
        val wordCount: Long,
        val syndications: List<SyndDemo>?,
        val productMentioned: List<MentionResponse> = emptyList(),
        var contentLicense: String? = null,
        var contentLicenseImgUrl: String? = null
    ) {
        // Appends a currency suffix to the raw asr text, e.g. asr "1500" gives "1500 AUD", and an
        // empty asr gives " AUD".
        val ASR: String
            get() = "$asr AUD"

        // Null and zero both show "-"; otherwise the default-locale number format adds grouping,
        // e.g. 12345 gives "12,345" in an English locale.
        val audienceData: String
            get() = if (audience != null && audience != 0) NumberFormat.getInstance().format(audience) else "-"

        companion object {
            /**
             * Deserializes MediaItemDetails, reading `asr` as a string and
             * using an empty string when it is missing.
             */
            class MediaItemDetailsDeserializer : JsonDeserializer<MediaItemDetails> {
                /**
                 * The context parameter is not used.
                 */
                override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): MediaItemDetails {
                    // A new Gson instance has no custom adapters registered, so this call does not
                    // re-enter this deserializer and maps fields by reflection.
                    val newItem = Gson().fromJson(json, MediaItemDetails::class.java)
                    val response = json?.asJsonObject
                    // A missing key or an explicit JSON null both yield null here; a JSON number
                    // is returned as its text, e.g. 250 becomes "250".
                    val asr = response?.get("asr")?.takeIf { !it.isJsonNull }?.asString
                    // Replaces whatever reflection set for asr, so asr holds a string, empty when
                    // the key was missing or null.
                    newItem.asr = asr ?: ""
                    return newItem
                }
            }
        }
    }
}
