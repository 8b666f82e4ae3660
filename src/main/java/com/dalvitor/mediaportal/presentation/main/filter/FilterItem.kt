/*
 * Defines the app's filter choices as one enum: an all-media-types pair, plain media-type entries,
 * feed variants flagged isFeed, time-range entries, an all-topics set of media-type entries, and a
 * "last N" range group. Each constant carries two string resource ids plus mutable flags. Because
 * enum constants are process-wide singletons, assigning isSelected, isFeed, mediaType, position or
 * isDefault on one changes it for every holder of that constant. toMap and fromMap write and
 * restore part of that state, and the lookup helpers resolve constants by media type or by
 * localized label.
 */
package com.dalvitor.mediaportal.presentation.main.filter

import android.content.res.Resources
import android.os.Parcelable
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.MediaType
import kotlinx.parcelize.Parcelize
import app.util.roundedTimeFiveMinutesAgo
import app.util.minusDays
import java.util.Date

/**
 * title and displayName are both string resource ids; default variants use a different title but
 * share the displayName of their plain counterpart, for example FILTER_ITEM_TODAY uses
 * today_default and today.
 */
enum class FilterItem(
    val title: Int,
    val displayName: Int,
    var isSelected: Boolean = false,
    var isFeed: Boolean = false,
    var mediaType: MediaType? = null,
    var position: Int? = null,
    var isDefault: Boolean = false
) {
    /**
     * The third positional argument is isSelected, so this constant starts selected.
     */
    FILTER_ITEM_ALL_MEDIA_TYPE(R.string.all_media_types, R.string.all_media_types, true),
    /**
     * Besides starting selected, this is the only constant given a position (0) and isDefault =
     * true.
     */
    FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT(R.string.all_media_types_default, R.string.all_media_types, true, isDefault = true, position = 0),
    FILTER_MEDIA_TYPE_NEWS_PAPER(R.string.media_type_newspaper, R.string.media_type_newspaper, mediaType = MediaType.ID_MEDIA_NEWSPAPER),
    FILTER_MEDIA_TYPE_MAGAZINES(R.string.media_type_magazine, R.string.media_type_magazine, mediaType = MediaType.ID_MEDIA_MAGAZINE),
    FILTER_MEDIA_TYPE_ONLINE_NEWS(R.string.media_type_online_news, R.string.media_type_online_news, mediaType = MediaType.ID_MEDIA_ONLINE_NEWS),
    FILTER_MEDIA_TYPE_TV(R.string.media_type_tv, R.string.media_type_tv, mediaType = MediaType.ID_MEDIA_TV),
    FILTER_MEDIA_TYPE_AM_RADIO(R.string.media_type_am_radio, R.string.media_type_am_radio, mediaType = MediaType.ID_MEDIA_AM_RADIO),
    FILTER_MEDIA_TYPE_FM_RADIO(R.string.media_type_fm_radio, R.string.media_type_fm_radio, mediaType = MediaType.ID_MEDIA_FM_RADIO),
    FILTER_MEDIA_TYPE_CONFERENCE(R.string.media_type_conference, R.string.media_type_conference, mediaType = MediaType.ID_MEDIA_CONFERENCE),
    FILTER_MEDIA_TYPE_SOCIAL_NETWORK(R.string.media_type_social_networks, R.string.media_type_social_networks, mediaType = MediaType.ID_MEDIA_SOCIAL_NETWORK),
    FILTER_MEDIA_TYPE_FORUM(R.string.media_type_forums, R.string.media_type_forums, mediaType = MediaType.ID_MEDIA_FORUM),
    FILTER_MEDIA_TYPE_BLOG(R.string.media_type_blogs, R.string.media_type_blogs, mediaType = MediaType.ID_MEDIA_BLOG),
    FILTER_MEDIA_TYPE_Q_AND_A(R.string.media_type_qa, R.string.media_type_qa, mediaType = MediaType.ID_MEDIA_QNA),
    FILTER_MEDIA_TYPE_IMAGE_VIDEO(R.string.media_type_images_video, R.string.media_type_images_video, mediaType = MediaType.ID_MEDIA_IMAGE_AND_VIDEO),

    /**
     * Feed variants repeat the plain media-type entries above but set isFeed = true; findFeedItem
     * returns these.
     */
    FILTER_MEDIA_TYPE_F_NEWS_PAPER(R.string.media_type_newspaper, R.string.media_type_newspaper, isFeed = true, mediaType = MediaType.ID_MEDIA_NEWSPAPER),
    FILTER_MEDIA_TYPE_F_MAGAZINES(R.string.media_type_magazine, R.string.media_type_magazine, isFeed = true, mediaType = MediaType.ID_MEDIA_MAGAZINE),
    FILTER_MEDIA_TYPE_F_ONLINE_NEWS(R.string.media_type_online_news, R.string.media_type_online_news, isFeed = true, mediaType = MediaType.ID_MEDIA_ONLINE_NEWS),
    FILTER_MEDIA_TYPE_F_TV(R.string.media_type_tv, R.string.media_type_tv, isFeed = true, mediaType = MediaType.ID_MEDIA_TV),
    FILTER_MEDIA_TYPE_F_AM_RADIO(R.string.media_type_am_radio, R.string.media_type_am_radio, isFeed = true, mediaType = MediaType.ID_MEDIA_AM_RADIO),
    FILTER_MEDIA_TYPE_F_FM_RADIO(R.string.media_type_fm_radio, R.string.media_type_fm_radio, isFeed = true, mediaType = MediaType.ID_MEDIA_FM_RADIO),
    FILTER_MEDIA_TYPE_F_CONFERENCE(R.string.media_type_conference, R.string.media_type_conference, isFeed = true, mediaType = MediaType.ID_MEDIA_CONFERENCE),
    FILTER_MEDIA_TYPE_F_SOCIAL_NETWORK(R.string.media_type_social_networks, R.string.media_type_social_networks, isFeed = true, mediaType = MediaType.ID_MEDIA_SOCIAL_NETWORK),
    FILTER_MEDIA_TYPE_F_FORUM(R.string.media_type_forums, R.string.media_type_forums, isFeed = true, mediaType = MediaType.ID_MEDIA_FORUM),
    FILTER_MEDIA_TYPE_F_BLOG(R.string.media_type_blogs, R.string.media_type_blogs, isFeed = true, mediaType = MediaType.ID_MEDIA_BLOG),
    FILTER_MEDIA_TYPE_F_Q_AND_A(R.string.media_type_qa, R.string.media_type_qa, isFeed = true, mediaType = MediaType.ID_MEDIA_QNA),
    FILTER_MEDIA_TYPE_F_IMAGE_VIDEO(R.string.media_type_images_video, R.string.media_type_images_video, isFeed = true, mediaType = MediaType.ID_MEDIA_IMAGE_AND_VIDEO),


    /**
     * These range constants carry no mediaType; the DEFAULT variants differ from their plain twins
     * only by title.
     */
    FILTER_ITEM_PAST_24_HRS_DEFAULT(R.string.past_24_hours_default, R.string.past_24_hours_display_name),
    FILTER_ITEM_PAST_24_HRS(R.string.past_24_hours_display_name, R.string.past_24_hours_display_name),
    FILTER_ITEM_PAST_7_DAYS(R.string.past_7_days, R.string.past_7_days),
    FILTER_ITEM_PAST_30_DAYS(R.string.past_30_days, R.string.past_30_days),
    FILTER_ITEM_PAST_3_MONTHS(R.string.past_3_months, R.string.past_3_months),
    FILTER_ITEM_PAST_3_MONTHS_DEFAULT(R.string.past_3_months_default, R.string.past_3_months),
    FILTER_ITEM_CUSTOM_DATE_RANGE(R.string.custom_date_range, R.string.custom_date_range),
    FILTER_ITEM_MY_COVERAGE(R.string.my_coverage_default, R.string.my_coverage),
    FILTER_ITEM_ALL_OF_DALVITOR(R.string.all_of_dalvitor, R.string.all_of_dalvitor),

    /**
     * isSelected = false is already the default, so this entry starts unselected, unlike
     * FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT.
     */
    FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT_ALL_TOPICS(R.string.all_media_types_default, R.string.all_media_types, isSelected = false),
    FILTER_MEDIA_TYPE_NEWS_PAPER_ALL_TOPICS(R.string.media_type_newspaper, R.string.media_type_newspaper, mediaType = MediaType.ID_MEDIA_NEWSPAPER),
    FILTER_MEDIA_TYPE_MAGAZINES_ALL_TOPICS(R.string.media_type_magazine, R.string.media_type_magazine, mediaType = MediaType.ID_MEDIA_MAGAZINE),
    FILTER_MEDIA_TYPE_ONLINE_NEWS_ALL_TOPICS(R.string.media_type_online_news, R.string.media_type_online_news, mediaType = MediaType.ID_MEDIA_ONLINE_NEWS),
    FILTER_MEDIA_TYPE_TV_ALL_TOPICS(R.string.media_type_tv, R.string.media_type_tv, mediaType = MediaType.ID_MEDIA_TV),
    FILTER_MEDIA_TYPE_AM_RADIO_ALL_TOPICS(R.string.media_type_am_radio, R.string.media_type_am_radio, mediaType = MediaType.ID_MEDIA_AM_RADIO),
    FILTER_MEDIA_TYPE_FM_RADIO_ALL_TOPICS(R.string.media_type_fm_radio, R.string.media_type_fm_radio, mediaType = MediaType.ID_MEDIA_FM_RADIO),
    FILTER_MEDIA_TYPE_CONFERENCE_ALL_TOPICS(R.string.media_type_conference, R.string.media_type_conference, mediaType = MediaType.ID_MEDIA_CONFERENCE),
    FILTER_MEDIA_TYPE_SOCIAL_NETWORK_ALL_TOPICS(R.string.media_type_social_networks, R.string.media_type_social_networks, mediaType = MediaType.ID_MEDIA_SOCIAL_NETWORK),
    FILTER_MEDIA_TYPE_FORUM_ALL_TOPICS(R.string.media_type_forums, R.string.media_type_forums, mediaType = MediaType.ID_MEDIA_FORUM),
    FILTER_MEDIA_TYPE_BLOG_ALL_TOPICS(R.string.media_type_blogs, R.string.media_type_blogs, mediaType = MediaType.ID_MEDIA_BLOG),
    FILTER_MEDIA_TYPE_Q_AND_A_ALL_TOPICS(R.string.media_type_qa, R.string.media_type_qa, mediaType = MediaType.ID_MEDIA_QNA),
    FILTER_MEDIA_TYPE_IMAGE_VIDEO_ALL_TOPICS(R.string.media_type_images_video, R.string.media_type_images_video, mediaType = MediaType.ID_MEDIA_IMAGE_AND_VIDEO),

    /**
     * Only this group, apart from the custom range, can be produced by fromResourceName.
     */
    FILTER_ITEM_LAST_ACTIVE(R.string.last_active, R.string.last_active),
    FILTER_ITEM_TODAY(R.string.today_default, R.string.today),
    FILTER_ITEM_LAST_3_DAYS(R.string.last_3_days, R.string.last_3_days),
    FILTER_ITEM_LAST_7_DAYS(R.string.last_7_days, R.string.last_7_days),
    FILTER_ITEM_LAST_14_DAYS(R.string.last_14_days, R.string.last_14_days),
    FILTER_ITEM_LAST_30_DAYS(R.string.last_30_days, R.string.last_30_days),
    FILTER_ITEM_LAST_12_MONTHS(R.string.last_12_months, R.string.last_12_months);


    companion object {
        /**
         * Scans values() in declaration order and returns the first constant whose current
         * mediaType equals the argument and whose current isFeed is true, or null if none matches.
         * Since both fields are mutable, a plain entry given isFeed = true through fromMap would
         * be matched before its FILTER_MEDIA_TYPE_F_ twin, because it is declared earlier.
         */
        fun findFeedItem(mediaType: MediaType): FilterItem? {
            for (t in FilterItem.values()) {
                if (t.mediaType == mediaType && t.isFeed) {
                    return t
                }
            }
            return null
        }

        @JvmStatic
        fun ofMediaType(type: MediaType): FilterItem? {
            return findFeedItem(type)
        }

        /**
         * Compares name with localized strings read from resouces, checking branches top to
         * bottom. For example, a name equal to getString(R.string.last_7_days) yields
         * FILTER_ITEM_LAST_7_DAYS. Any other text, including an empty string or a label from
         * another group, falls through to FILTER_ITEM_CUSTOM_DATE_RANGE.
         */
        fun fromResourceName(resouces: Resources, name: String): FilterItem {
            return when (name) {
                resouces.getString(R.string.last_active) -> {
                    FILTER_ITEM_LAST_ACTIVE
                }
                resouces.getString(R.string.today) -> {
                    FILTER_ITEM_TODAY
                }
                resouces.getString(R.string.last_3_days) -> {
                    FILTER_ITEM_LAST_3_DAYS
                }
                resouces.getString(R.string.last_7_days) -> {
                    FILTER_ITEM_LAST_7_DAYS
                }
                resouces.getString(R.string.last_14_days) -> {
                    FILTER_ITEM_LAST_14_DAYS
                }
                resouces.getString(R.string.last_30_days) -> {
                    FILTER_ITEM_LAST_30_DAYS
                }
                resouces.getString(R.string.last_12_months) -> {
                    FILTER_ITEM_LAST_12_MONTHS
                }
                else -> {
                    FILTER_ITEM_CUSTOM_DATE_RANGE
                }
            }
        }

        /**
         * Expects the map shape written by toMap. valueOf throws if "name" is not a constant name.
         * The Boolean casts throw if "isSelected" or "isFeed" is missing or has another type.
         */
        fun fromMap(map: Map<String, Any?>): FilterItem {
            // apply mutates the shared constant itself and then returns it, so the restored flags
            // become visible everywhere that constant is used.
            return FilterItem.valueOf(map["name"] as String).apply {
                isSelected = map["isSelected"] as Boolean
                isFeed = map["isFeed"] as Boolean
                // When "mediaType" is null, the constant keeps whatever mediaType it already
                // holds. Its declared value is not reset, and position and isDefault are never
                // touched here.
                if (map["mediaType"] != null) {
                    mediaType = MediaType.valueOf(map["mediaType"] as String)
                }

            }
        }
    }

    /**
     * Parcelize generates the Parcelable implementation. Default arguments are evaluated on each
     * construction, so a no-argument instance reads roundedTimeFiveMinutesAgo() at that moment,
     * and startDate, declared after endDate, is derived from it with minusDays(1).
     */
    @Parcelize
    data class CustomDateRange(
        val endDate: Date = roundedTimeFiveMinutesAgo(),
        val startDate: Date = endDate.minusDays(1)
    ) : Parcelable

    /**
     * Writes only name, isSelected, isFeed and mediaType; position and isDefault are not saved.
     * mediaType is stored through toString(), so a round trip through fromMap works only while
     * that string is accepted by MediaType.valueOf.
     */
    fun toMap(): Map<String, Any?> {
        return mapOf(
            "name" to this.name,
            "isSelected" to this.isSelected,
            "isFeed" to this.isFeed,
            "mediaType" to this.mediaType?.toString()
        )
    }
}
