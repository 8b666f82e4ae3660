/*
 * Sorts media types into kinds, then runs the same checks on a feed item, where a null item is
 * never a match. Social-network items are further split by host names in their hyperlink, matched
 * as case-insensitive substrings. YouTube is the one link check that does not require a
 * social-network media type.
 */
package app.util

import com.dalvitor.mediaportal.domain.models.MediaType
import com.dalvitor.mediaportal.domain.models.MediaType.ID_MEDIA_AM_RADIO
import com.dalvitor.mediaportal.domain.models.MediaType.ID_MEDIA_BLOG
import com.dalvitor.mediaportal.domain.models.MediaType.ID_MEDIA_CONFERENCE
import com.dalvitor.mediaportal.domain.models.MediaType.ID_MEDIA_FM_RADIO
import com.dalvitor.mediaportal.domain.models.MediaType.ID_MEDIA_FORUM
import com.dalvitor.mediaportal.domain.models.MediaType.ID_MEDIA_IMAGE_AND_VIDEO
import com.dalvitor.mediaportal.domain.models.MediaType.ID_MEDIA_MAGAZINE
import com.dalvitor.mediaportal.domain.models.MediaType.ID_MEDIA_NEWSPAPER
import com.dalvitor.mediaportal.domain.models.MediaType.ID_MEDIA_ONLINE_NEWS
import com.dalvitor.mediaportal.domain.models.MediaType.ID_MEDIA_QNA
import com.dalvitor.mediaportal.domain.models.MediaType.ID_MEDIA_SOCIAL_NETWORK
import com.dalvitor.mediaportal.domain.models.MediaType.ID_MEDIA_TV
import com.dalvitor.mediaportal.domain.models.NewsFeed

// Kinds of media by MediaType: TV and radio are broadcast, newspapers and magazines print.
fun MediaType.isBroadcast() = this == ID_MEDIA_TV || this == ID_MEDIA_AM_RADIO || this == ID_MEDIA_FM_RADIO

fun MediaType.isPrint() = this == ID_MEDIA_NEWSPAPER || this == ID_MEDIA_MAGAZINE

fun MediaType.isOnlineNews() = this == ID_MEDIA_ONLINE_NEWS

fun MediaType.isConference() = this == ID_MEDIA_CONFERENCE

fun MediaType.isSocialNetworks() = this == ID_MEDIA_SOCIAL_NETWORK

fun MediaType.isImageVideo() = this == ID_MEDIA_IMAGE_AND_VIDEO

fun MediaType.isBlog() = this == ID_MEDIA_BLOG

/**
 * Blogs match here as well as in isBlog, so one item can pass both checks.
 */
fun MediaType.isBlogQaForum() = this == ID_MEDIA_BLOG || this == ID_MEDIA_QNA || this == ID_MEDIA_FORUM

// The same checks on an item; a missing item is none of them.
fun NewsFeed?.isBroadcast() = this?.mediaType?.isBroadcast() == true

fun NewsFeed?.isPrint() = this?.mediaType?.isPrint() == true

fun NewsFeed?.isOnlineNews() = this?.mediaType?.isOnlineNews() == true

fun NewsFeed?.isConference() = this?.mediaType?.isConference() == true

fun NewsFeed?.isBlog() = this?.mediaType?.isBlog() == true

// Social items are told apart by the network their link points to.
private fun NewsFeed?.linksTo(vararg hosts: String) =
    this != null && mediaType.isSocialNetworks() && hosts.any { hyperlink.contains(it, ignoreCase = true) }

fun NewsFeed?.isFacebook() = linksTo("facebook.com", "fb.com")

fun NewsFeed?.isInstagram() = linksTo("instagram.com")

fun NewsFeed?.isTwitter() = linksTo("twitter.com", "x.com/")

/**
 * Any media type passes: every link containing "youtu", such as youtube.com or youtu.be, counts.
 */
fun NewsFeed?.isYoutube() = this != null && hyperlink.contains("youtu", ignoreCase = true)

fun NewsFeed?.isSinaWeibo() = linksTo("weibo.com", "weibo.cn")

/**
 * YouTube and Weibo items are outside this set, even though they are checked above.
 */
fun NewsFeed?.isSocialNetworkEmbed() = isFacebook() || isInstagram() || isTwitter()

// The picture an audio item shows in place of video frames.
fun NewsFeed.getRadioImageResId() = com.dalvitor.mediaportal.R.drawable.image_audio_default
