/*
 * Binds one news feed row: the headline, media icon, relative timestamp and composed feed text,
 * then the sentiment, thumbnail, media preview and an optional section header. bind runs these
 * steps in a fixed order and skips them all for a null item, which leaves the recycled view's
 * earlier content in place. The order matters because bindMedia hides the thumbnail card whenever
 * the item has a non-blank media URL, overriding what bindImage set. Instances come from the
 * companion create, which inflates the export row layout into the parent.
 */
package export

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.customUI.NewsFeedTextView
import com.dalvitor.mediaportal.domain.models.MediaType
import com.dalvitor.mediaportal.domain.models.NewsFeed
import app.util.formatRelativeTime
import app.util.getColorCompat
import app.util.getDrawableCompat
import app.util.inflate
import app.util.isBroadcast
import app.util.makeGone
import app.util.makeVisible
import app.util.setVisibleOrGone
import app.util.buildSourceName

class NewsFeedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The timestamp view is hidden when createdTime is empty, but its text is still set from
     * formatting that value.
     */
    private fun bindFeed(feed: NewsFeed) {
        itemView.findViewById<TextView>(R.id.tvHeadline).text = feed.headline
        itemView.findViewById<ImageView>(R.id.ivMediaIcon)
                .setImageDrawable(itemView.context.getDrawableCompat(feed.mediaIcon))
        itemView.findViewById<TextView>(R.id.tvTimeStamp).setVisibleOrGone(feed.createdTime.isNotEmpty())
        itemView.findViewById<TextView>(R.id.tvTimeStamp).text =
            feed.createdTime.formatRelativeTime(itemView.context, true)
        // The custom text view receives the authors, the resolved preposition string and the
        // source name first. buildNewsFeedText then composes these into the shown text.
        itemView.findViewById<NewsFeedTextView>(R.id.tvNewsFeed).apply {
            authors = feed.author
            preposition = context.getString(feed.preposition)
            sourceName = feed.buildSourceName()
            buildNewsFeedText()
        }
    }

    /**
     * A blank URL hides the whole media group. Otherwise the thumbnail card is hidden and the
     * media group is shown.
     */
    private fun bindMedia(it: NewsFeed) {
        if (it.mediaURL.isBlank()) {
            itemView.findViewById<Group>(R.id.groupMedia).makeGone()
        } else {
            itemView.findViewById<CardView>(R.id.imageCard).makeGone()
            itemView.findViewById<Group>(R.id.groupMedia).makeVisible()

            if (it.mediaType.isBroadcast()) {
                // Only AM and FM radio get the default audio image. Other broadcast types clear
                // the media image.
                when (it.mediaType) {
                    MediaType.ID_MEDIA_AM_RADIO,
                    MediaType.ID_MEDIA_FM_RADIO
                    -> {
                        itemView.findViewById<ImageView>(R.id.ivMedia)
                            .setImageResource(R.drawable.image_audio_default)
                    }
                    else -> {
                        Glide.with(itemView).clear(itemView.findViewById<ImageView>(R.id.ivMedia))
                    }
                }
            } else {
                // Non-broadcast items hide the play icon and load the media URL centre-cropped,
                // with a placeholder shown while it loads.
                itemView.findViewById<ImageView>(R.id.ivPlay).makeGone()

                Glide.with(itemView)
                    .load(it.mediaURL)
                    .apply(RequestOptions().centerCrop().placeholder(R.drawable.ic_image_placeholder))
                    .into(itemView.findViewById<ImageView>(R.id.ivMedia))
            }
        }
    }

    /**
     * Sentiment shows when either flag is set. Its text, colour and icon are resource IDs taken
     * from the item's sentiment.
     */
    private fun bindSentiment(feed: NewsFeed, showSentiment: Boolean, readOnlySentiments: Boolean) {
        itemView.findViewById<Group>(R.id.sentiment).setVisibleOrGone(
            showSentiment || readOnlySentiments
        )
        if (showSentiment || readOnlySentiments) {
            val sentiment = feed.sentiment
            itemView.findViewById<TextView>(R.id.tvSentiment).apply {
                text = itemView.context.getString(sentiment.text)
                setTextColor(itemView.context.getColorCompat(sentiment.color))
            }
            itemView.findViewById<ImageView>(
                R.id.ivSentiment
            ).setImageDrawable(itemView.context.getDrawableCompat(sentiment.icon))
        }
    }

    private fun bindImage(item: NewsFeed, isToShowNewsFeedImages: Boolean) {
        // Thumbnails only appear when the flag is on and the type is blog, magazine or online
        // news. A null thumbnailURL leaves the card shown with its image cleared.
        if (isToShowNewsFeedImages) {
            // The card is shown first and then hidden again below for media types that carry no
            // thumbnail.
            itemView.findViewById<CardView>(R.id.imageCard).makeVisible()
            when (item.mediaType) {
                MediaType.ID_MEDIA_BLOG,
                MediaType.ID_MEDIA_MAGAZINE,
                MediaType.ID_MEDIA_ONLINE_NEWS -> {
                    item.thumbnailURL?.let {
                        loadThumbnail(it, itemView)
                    } ?: Glide.with(itemView).clear(itemView.findViewById<AppCompatImageView>(R.id.ivThumbnail))
                }
                else -> {
                    itemView.findViewById<CardView>(R.id.imageCard).makeGone()
                }
            }
        } else {
            itemView.findViewById<CardView>(R.id.imageCard).makeGone()
        }
    }

    /**
     * The header text is the title followed by the count. For example, a title Sports with 3 items
     * shows "Sports (3)".
     */
    private fun bindSection(isSectionShow: Boolean, headerTitle: String?, sectionCount: Int?) {
        val sectionHeader = itemView.findViewById<RelativeLayout>(R.id.sectionTitleLayout)
        if (isSectionShow) {
            sectionHeader.makeVisible()
            itemView.findViewById<AppCompatTextView>(
                R.id.tvSectionTitle
            ).text = "$headerTitle ($sectionCount)"
        } else {
            sectionHeader.makeGone()
        }
    }

    /**
     * DiskCacheStrategy.ALL keeps both the source and the transformed image on disk. The request
     * is tied to the thumbnail view's lifecycle.
     */
    private fun loadThumbnail(s: String, view: View) {
        Glide.with(view.findViewById<AppCompatImageView>(R.id.ivThumbnail))
            .load(s)
            .apply(RequestOptions().centerCrop())
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(view.findViewById<AppCompatImageView>(R.id.ivThumbnail))
    }

    /**
     * The adapter calls this for each position, passing its display flags and the section title
     * and count it looked up.
     */
    fun bind(
        item: NewsFeed?,
        showSentiment: Boolean,
        readOnlySentiments: Boolean,
        isToShowNewsFeedImages: Boolean,
        isSectionShow: Boolean,
        headerTitle: String?,
        sectionCount: Int?
    ) {
        item?.let {
            bindFeed(it)
            bindSentiment(it, showSentiment, readOnlySentiments)
            bindImage(it, isToShowNewsFeedImages)
            bindMedia(it)
            bindSection(isSectionShow, headerTitle, sectionCount)
        }
    }

    companion object ViewHolderFactory {
        fun create(parent: ViewGroup): NewsFeedViewHolder {
            return NewsFeedViewHolder(parent.inflate(R.layout.row_export_news_feed))
        }
    }
}
