/*
 * Maps numeric media codes to a drawable icon, a string resource for the type label and a
 * PREPOSITION for phrasing, so callers turn a code from data into display resources through
 * ofValue. Codes run from 1 to 16, one per entry. Icons are not unique: VARIOUS, OTHER, ADS and
 * NEWS_SERVICES all use ic_media_various, so an icon cannot be mapped back to a type.
 */
package com.dalvitor.mediaportal.domain.models

import com.dalvitor.mediaportal.R

enum class MediaType(val value: Int, val icon: Int, val type: Int, val preposition: PREPOSITION) {
    ID_MEDIA_TV(1, R.drawable.ic_media_tv, R.string.media_type_tv, PREPOSITION.ON),
    ID_MEDIA_AM_RADIO(
        2,
        R.drawable.ic_media_am_radio,
        R.string.media_type_am_radio,
        PREPOSITION.ON
    ),
    ID_MEDIA_FM_RADIO(
        3,
        R.drawable.ic_media_fm_radio,
        R.string.media_type_fm_radio,
        PREPOSITION.ON
    ),
    ID_MEDIA_VARIOUS(4, R.drawable.ic_media_various, R.string.media_type_various, PREPOSITION.AT),
    ID_MEDIA_CONFERENCE(
        5,
        R.drawable.ic_media_conference,
        R.string.media_type_conference,
        PREPOSITION.AT
    ),
    ID_MEDIA_NEWSPAPER(
        6,
        R.drawable.ic_media_newspaper,
        R.string.media_type_newspaper,
        PREPOSITION.AT
    ),
    ID_MEDIA_ONLINE_NEWS(
        7,
        R.drawable.ic_media_online_news,
        R.string.media_type_online_news,
        PREPOSITION.AT
    ),
    ID_MEDIA_OTHER(8, R.drawable.ic_media_various, R.string.media_type_other, PREPOSITION.AT),
    ID_MEDIA_ADS(9, R.drawable.ic_media_various, R.string.media_type_ads, PREPOSITION.ON),
    ID_MEDIA_SOCIAL_NETWORK(
        10,
        R.drawable.ic_media_social_generic,
        R.string.media_type_social_networks,
        PREPOSITION.ON
    ),
    ID_MEDIA_FORUM(11, R.drawable.ic_media_forum, R.string.media_type_forums, PREPOSITION.AT),
    ID_MEDIA_BLOG(12, R.drawable.ic_media_blog, R.string.media_type_blogs, PREPOSITION.AT),
    ID_MEDIA_QNA(13, R.drawable.ic_media_qna, R.string.media_type_qa, PREPOSITION.AT),
    ID_MEDIA_IMAGE_AND_VIDEO(
        14,
        R.drawable.ic_media_image_and_video,
        R.string.media_type_images_video,
        PREPOSITION.ON
    ),
    ID_MEDIA_MAGAZINE(15, R.drawable.ic_media_magazine, R.string.media_type_magazine, PREPOSITION.AT),
    ID_MEDIA_NEWS_SERVICES(16, R.drawable.ic_media_various, R.string.media_type_news_services, PREPOSITION.AT);

    companion object {
        @JvmStatic
        fun ofValue(code: Int?): MediaType {
            // Scans the entries in declaration order and returns the first whose value matches, so
            // a repeated code would resolve to the earlier entry. A null or unlisted code falls
            // back to ID_MEDIA_OTHER: ofValue(4) gives ID_MEDIA_VARIOUS, while ofValue(99) and
            // ofValue(null) both give ID_MEDIA_OTHER.
            return values().firstOrNull { v -> v.value == code }
                ?: ID_MEDIA_OTHER // default for media which is not listed here.
        }
    }
}
