/*
 * Turns a page of media items plus its total count into a NewsFeedItemWithCount, mapping each item
 * to a NewsFeed display model. For each item the media type is resolved first, because it decides
 * the author, how the air date is formatted and which link is used. The context is needed only to
 * produce relative time text, and the total count is passed through unchanged.
 */
package app.mapper

import android.content.Context
import app.util.formatDate
import app.util.formatRelativeTime
import app.util.utcTimeZone
import app.util.isBroadcast
import app.util.isConference
import app.util.isPrint
import app.util.isValidAuthor
import app.util.parseDate
import app.util.stripLineBreaks
import com.dalvitor.mediaportal.domain.models.MediaItemWithCount
import com.dalvitor.mediaportal.domain.models.MediaType
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.NewsFeedItemWithCount
import com.dalvitor.mediaportal.domain.models.Sentiment
import com.dalvitor.mediaportal.domain.models.SourceSystem
import mapper.Mapper
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NewsFeedItemWithCountMapper @Inject constructor(private val context: Context): Mapper<MediaItemWithCount, NewsFeedItemWithCount>() {


    override fun map(from: MediaItemWithCount): NewsFeedItemWithCount {

         // Items are mapped in their original order, one NewsFeed per media item.
         val NewsFeedList = from.list.map { mediaItem->
            val mediaType = MediaType.ofValue(mediaItem.mediaTypeId)

            // Conference items get no author. Otherwise the first valid name among commentator,
            // Facebook, LinkedIn and Twitter names wins, in that order. Each !! holds only if
            // isValidAuthor is false for null.
            val authorName = if (!mediaType.isConference()){
                when {
                    mediaItem.commentator.isValidAuthor() -> mediaItem.commentator?.stripLineBreaks()!!
                    mediaItem.authorFacebookDisplayName.isValidAuthor() -> mediaItem.authorFacebookDisplayName!!
                    mediaItem.authorLinkedInUserName.isValidAuthor() -> mediaItem.authorLinkedInUserName!!
                    mediaItem.authorTwitterDisplayName.isValidAuthor() -> mediaItem.authorTwitterDisplayName!!
                    else -> ""
                }
            }else ""
            // Air dates of media other than broadcast and print are re-read as UTC before display
            val displayDate = if (mediaItem.airDate.isNullOrBlank()) ""
            else if (!mediaType.isBroadcast() and !mediaType.isPrint()){
                // Reformatting with an explicit offset pattern hands formatRelativeTime a string
                // that carries the UTC zone.
                mediaItem.airDate.parseDate(timezone = utcTimeZone)
                                        .formatDate("yyyy-MM-dd'T'HH:mm:ssZZZZZ").formatRelativeTime(context)
            }else mediaItem.airDate.formatRelativeTime(context)

            // Only a source system equal to "Broadcast", ignoring case, maps to ANZ; any other
            // value, including null, maps to SEA.
            val sourceSystem = if (mediaItem.sourceSystem.equals("Broadcast", ignoreCase = true)) SourceSystem.ANZ else SourceSystem.SEA
            // Full text is preferred, and a null or blank fullText falls back to the abstract, or
            // "" if that is null. Both description and fullText receive this same text.
            val bodyText = if (mediaItem.fullText.isNullOrBlank()) mediaItem.abstract ?: "" else mediaItem.fullText ?: ""
            // Print items link to the PDF, broadcast items to the play-now URL, and all others to
            // the hyperlink. A null link becomes "" in the NewsFeed.
            val hyperLink = if (mediaType.isPrint()){mediaItem.pdfUrl}
            else if (mediaType.isBroadcast()){ mediaItem.playNowUrl}
            else{ mediaItem.hyperlink }

            NewsFeed(
                mediaTypeId = mediaItem.mediaTypeId,
                mediaItemId = mediaItem.mediaItemId,
                summaryId = mediaItem.summaryId,
                parentId = mediaItem.parentId,
                prospectId = mediaItem.prospectId ?: "",
                headline = mediaItem.headline.trim(),
                mediaType = mediaType,
                mediaTypeName = mediaItem.mediaTypeName ?: "",
                author = authorName,
                sentiment = Sentiment.ofValue(mediaItem.sentimentLabel),
                hyperlink = hyperLink ?: "",
                description = bodyText,
                sourceName = mediaItem.sourceName ?: "",
                fullText = bodyText,
                deliveredTime = displayDate,
                rawDeliveredTime = mediaItem.deliveredTime ?: mediaItem.createdTime ?: "",
                location = mediaItem.location,
                program = mediaItem.program,
                commentator = mediaItem.commentator,
                sourceSystem = sourceSystem,
                isCopyRightRestricted = mediaItem.isCopyrightRestricted,
                contentRights = mediaItem.contentRights
            )
        }

        // Only the mapped list and the count reach the result; totalCount is not recomputed from
        // the list size.
        return NewsFeedItemWithCount(
            list = NewsFeedList,
            totalCount = from.totalCount
        )
    }

}
