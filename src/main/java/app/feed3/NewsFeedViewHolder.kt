package app.feed3

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import app.report3.BaseNewsFeedFragment
import app.util.buildSourceName
import app.util.formatRelativeTime
import app.util.getColorCompat
import app.util.getDrawableCompat
import app.util.inflate
import app.util.isBroadcast
import app.util.isPrint
import app.util.makeGone
import app.util.makeVisible
import app.util.setVisibleOrGone
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.customUI.NewsFeedTextView
import com.dalvitor.mediaportal.domain.models.MediaType
import com.dalvitor.mediaportal.domain.models.NewsFeed
import de.hdodenhof.circleimageview.CircleImageView

class NewsFeedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The timestamp depends on fragmentType: SAVED_FRAGMENT shows createdTime as relative time,
     * and any other type shows deliveredTime unchanged; an empty source string hides the view. The
     * composite text view then gets this row's authors, preposition string and source name.
     */
    private fun bindFeedText(feed: NewsFeed, fragmentType: BaseNewsFeedFragment.FragmentType?) {
        itemView.findViewById<TextView>(R.id.tvHeadline).text = feed.headline
        itemView.findViewById<ImageView>(R.id.ivMediaIcon).setImageDrawable(itemView.context.getDrawableCompat(feed.mediaIcon))
        fragmentType?.let {
            val satType = BaseNewsFeedFragment.FragmentType.SAVED_FRAGMENT
            when (it) {
                satType -> {
                    itemView.findViewById<TextView>(R.id.tvTimeStamp).setVisibleOrGone(feed.createdTime.length > 0)
                    itemView.findViewById<TextView>(R.id.tvTimeStamp).text = feed.createdTime.formatRelativeTime(context = itemView.context, true)
                }
                else -> {
                    itemView.findViewById<TextView>(R.id.tvTimeStamp).setVisibleOrGone(feed.deliveredTime.length > 0)
                    itemView.findViewById<TextView>(R.id.tvTimeStamp).text = feed.deliveredTime
                }
            }
        }?: run {
            // A null fragmentType takes the same path as a non-saved fragment, so only
            // SAVED_FRAGMENT ever shows createdTime.
            itemView.findViewById<TextView>(R.id.tvTimeStamp).setVisibleOrGone(feed.deliveredTime.length > 0)
            itemView.findViewById<TextView>(R.id.tvTimeStamp).text = feed.deliveredTime
        }

        with(itemView.findViewById<NewsFeedTextView>(R.id.tvNewsFeedText)) {
            authors = feed.author
            preposition = context.getString(feed.preposition)
            sourceName = feed.buildSourceName()
            // Runs after authors, preposition and sourceName are assigned, so the text is built
            // from this row's values.
            buildNewsFeedText()
        }
    }

    /**
     * A blank mediaURL hides the whole media group. Otherwise the media group replaces the
     * thumbnail card, broadcast items get the audio image or an empty ivMedia, and other items
     * load mediaURL center-cropped with a placeholder while loading.
     */
    private fun bindMedia(feed: NewsFeed) {
        if (feed.mediaURL.isBlank()) {
            itemView.findViewById<Group>(R.id.groupMedia).makeGone()
        } else {
            // bind calls this after bindImages, so a non-blank mediaURL overrides the imageCard
            // that bindImages may have just made visible.
            itemView.findViewById<CardView>(R.id.imageCard).makeGone()
            itemView.findViewById<Group>(R.id.groupMedia).makeVisible()
            // Only FM and AM radio get the default audio image. Other broadcast types clear
            // ivMedia.
            if (feed.mediaType.isBroadcast()) {
                when (feed.mediaType) {
                    MediaType.ID_MEDIA_FM_RADIO,
                    MediaType.ID_MEDIA_AM_RADIO -> itemView.findViewById<ImageView>(R.id.ivMedia)
                        .setImageResource(R.drawable.image_audio_default)
                    else -> Glide.with(itemView).clear(itemView.findViewById<ImageView>(R.id.ivMedia))
                }
            } else {
                // ivPlay is hidden only here; the broadcast branch leaves its visibility
                // unchanged.
                itemView.findViewById<ImageView>(R.id.ivPlay).makeGone()
                Glide.with(itemView).load(feed.mediaURL)
                    .apply(
                        RequestOptions().centerCrop()
                            .placeholder(R.drawable.ic_image_placeholder)
                    )
                    .into(itemView.findViewById<ImageView>(R.id.ivMedia))
            }
        }
    }

    /**
     * The itemView parameter shadows the holder's property; bindImages passes the holder's own
     * view, so both name the same row. The image is center-cropped into ivThumbnail and cached on
     * disk in both original and transformed form.
     */
    private fun loadImageInto(url: String?, itemView: View) {
        Glide.with(itemView.findViewById<AppCompatImageView>(R.id.ivThumbnail))
            .load(url)
            .apply(RequestOptions().centerCrop()).diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(itemView.findViewById<AppCompatImageView>(R.id.ivThumbnail))
    }

    /**
     * Same as loadImageInto but circle-cropped; bindImages uses it only for print items.
     */
    private fun loadThumbnailInto(url: String?, itemView: View) {
        Glide.with(itemView.findViewById<AppCompatImageView>(R.id.ivThumbnail))
            .load(url)
            .apply(RequestOptions().circleCrop()).diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(itemView.findViewById<AppCompatImageView>(R.id.ivThumbnail))
    }

    private fun bindCopyrightNotice(feed: NewsFeed, showCopyright: Boolean) {
        feed.isCopyRightRestricted?.let {
            if(it) {
                if(showCopyright) {
                    itemView.findViewById<LinearLayout>(R.id.copyrightLayout).makeVisible()
                }else {
                    itemView.findViewById<LinearLayout>(R.id.copyrightLayout).makeGone()
                }
            }else {
                itemView.findViewById<LinearLayout>(R.id.copyrightLayout).makeGone()
            }
        }
        feed.isCopyRightRestricted ?: run  {
            itemView.findViewById<LinearLayout>(R.id.copyrightLayout).makeGone()
        }
    }

    private fun bindSavedBadge(feed: NewsFeed) {
        // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
        // between saved and unsaved items.
        itemView.findViewById<CircleImageView>(R.id.ivSavedBadge).visibility = if (feed.isDatabaseSaved) View.VISIBLE else View.INVISIBLE
    }

    /**
     * The group shows when either flag is set. The text, color and icon all come from resource ids
     * on feed.sentiment, and they are updated only when the group is shown.
     */
    private fun bindSentiment(feed: NewsFeed, showSentiment: Boolean, showSentimentInList: Boolean) {
        itemView.findViewById<Group>(R.id.sentiment).setVisibleOrGone(showSentiment || showSentimentInList)
        if (showSentiment || showSentimentInList) {
            with(feed.sentiment) {
                itemView.findViewById<TextView>(R.id.tvSentiment).text = itemView.context.getString(text)
                itemView.findViewById<TextView>(R.id.tvSentiment)
                    .setTextColor(itemView.context.getColorCompat(color))
                itemView.findViewById<ImageView>(R.id.ivSentiment).setImageDrawable(itemView.context.getDrawableCompat(icon))
            }
        }
    }

    /**
     * With images enabled the card starts visible with the play overlay hidden, then the media
     * type chooses the load. Broadcast items show the overlay and load thumbnailUrl() unless
     * skyNewsRestricted() hides the card. Print items get a circle crop of thumbnailUrl(). All
     * others load the thumbnailURL property.
     */
    private fun bindImages(item: NewsFeed, isToShowNewsFeedImages: Boolean) {
        if (isToShowNewsFeedImages) {
            itemView.findViewById<CardView>(R.id.imageCard).makeVisible()
            // Reset first because only the broadcast branch turns the overlay back on.
            itemView.findViewById<ImageView>(R.id.ivPlayThumb).makeGone()

            if (item.mediaType.isBroadcast()) {
                itemView.findViewById<ImageView>(R.id.ivPlayThumb).makeVisible()
                if(!item.skyNewsRestricted()) {
                    loadImageInto(item.thumbnailUrl(), itemView)
                }else{
                    itemView.findViewById<CardView>(R.id.imageCard).makeGone()
                }
            } else if (item.mediaType.isPrint()) {
                loadThumbnailInto(item.thumbnailUrl(), itemView)
            } else {
                loadImageInto(item.thumbnailURL, itemView)
            }
        } else {
            itemView.findViewById<CardView>(R.id.imageCard).makeGone()
        }
    }

    fun bind(feed: NewsFeed?, showSentiment: Boolean, showSentimentInList: Boolean, showImages: Boolean, showCopyright: Boolean = true,
                  fragmentType: BaseNewsFeedFragment.FragmentType? = null) {
        feed?.let { item ->
            bindFeedText(item, fragmentType)
            bindSentiment(item, showSentiment, showSentimentInList)
            bindImages(item, showImages)
            bindMedia(item)
            bindSavedBadge(item)
            bindCopyrightNotice(item, showCopyright)
        }
    }

    companion object {
        /**
         * Builds a holder over a row_news_feed view inflated for parent.
         */
        fun create(parent: ViewGroup): NewsFeedViewHolder {
            return NewsFeedViewHolder(parent.inflate(R.layout.row_news_feed))
        }
    }
}
