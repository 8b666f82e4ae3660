/*
 * Maps one network MediaItem to a NewsFeed that holds both display-ready and raw time fields. The
 * media type, resolved first, picks the author and the link. The context turns the delivered,
 * created and UTC air times into relative text. Raw airDate, createdTime and page number are kept
 * alongside location, size and topic fields.
 */
package app.mapper

import android.content.Context
import app.util.formatRelativeTime
import app.util.isBroadcast
import app.util.isConference
import app.util.isPrint
import app.util.isValidAuthor
import app.util.stripLineBreaks
import com.dalvitor.mediaportal.data.network.models.MediaItem
import com.dalvitor.mediaportal.domain.models.MediaType
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.Sentiment
import com.dalvitor.mediaportal.domain.models.SourceSystem
import mapper.Mapper
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NewsFeedMapper @Inject constructor(private val context: Context): Mapper<MediaItem, NewsFeed>() {

    override fun map(from: MediaItem): NewsFeed {
        val mediaType = MediaType.ofValue(from.mediaTypeId)

        // Conference items get no author. Otherwise the first valid name among commentator,
        // Facebook, LinkedIn and Twitter names wins, and each !! holds only if isValidAuthor is
        // false for null.
        val authorName = if (!mediaType.isConference()){
            when {
                from.commentator.isValidAuthor() -> from.commentator?.stripLineBreaks()!!
                from.authorFacebookDisplayName.isValidAuthor() -> from.authorFacebookDisplayName!!
                from.authorLinkedInUserName.isValidAuthor() -> from.authorLinkedInUserName!!
                from.authorTwitterDisplayName.isValidAuthor() -> from.authorTwitterDisplayName!!
                else -> ""
            }
        }else ""

        // The display time uses deliveredTime, falls back to createdTime when that is blank, and
        // becomes "" when both are blank.
        val displayDate = when {
            from.deliveredTime.isNullOrBlank() ->
                if (from.createdTime.isNullOrBlank()) "" else from.createdTime.formatRelativeTime(context)
            else -> from.deliveredTime.formatRelativeTime(context)
        }

        // airDateUTC is formatted as given, without the UTC reparse that
        // NewsFeedItemWithCountMapper applies to non-broadcast, non-print items.
        val airDate = if (from.airDateUTC.isNullOrBlank()) "" else from.airDateUTC.formatRelativeTime(context)

        // Only "Broadcast", ignoring case, maps to ANZ; every other source system, including null,
        // maps to SEA.
        val sourceSystem = if (from.sourceSystem.equals("Broadcast", ignoreCase = true)) SourceSystem.ANZ else SourceSystem.SEA
        var bodyText = if (from.fullText.isNullOrBlank()) from.abstract ?: "" else from.fullText ?: ""
        val hyperLink = if (mediaType.isPrint()){
            from.pdfUrl
        }else if (mediaType.isBroadcast()){
            from.playNowUrl
        }else{
            from.hyperlink
        }

        // Uses the same delivered-then-created order as the display time, but keeps the original
        // string for rawDeliveredTime.
        val addedDate = when {
            !from.deliveredTime.isNullOrBlank() ->
                from.deliveredTime
            !from.createdTime.isNullOrBlank() ->
                from.createdTime
            else -> ""
        }

        // createdTime is copied unformatted, and a null or blank value becomes "".
        val addedDate12Hrs = if (from.createdTime.isNullOrBlank()) "" else from.createdTime

        // The value goes through toInt before being turned back into a string below, and a null
        // pageNum ends up as "".
        val pageNum = from.pageNum?.toInt()

        return NewsFeed(
                mediaTypeId = from.mediaTypeId,
                mediaItemId = from.mediaItemId,
                summaryId = from.summaryId,
                parentId = from.parentId ?: "",
                prospectId = from.prospectId ?: "",
                headline = from.headline.trim(),
                mediaType = mediaType,
                mediaTypeName = from.mediaTypeName ?: "",
                author = authorName,
                sentiment = Sentiment.ofValue(from.sentimentLabel),
                deliveredTime = displayDate,
                hyperlink = hyperLink ?: "",
                description = bodyText,
                sourceName = from.sourceName ?: "",
                fullText = bodyText,
                airDate = from.airDate ?: "",
                rawDeliveredTime = addedDate,
                createdTime = addedDate12Hrs,
                airDateUTC = airDate,
                pageNum = pageNum?.toString() ?: "",
                location = from.location,
                program = from.program,
                sourceSystem = sourceSystem,
                displayName = from.displayName,
                state = from.state,
                country = from.country,
                commentator = from.commentator,
                pageDuration = from.pageDuration,
                wordCount = from.wordCount,
                isCopyRightRestricted = from.isCopyrightRestricted,
                contentRights = from.contentRights,
                topicId = from.topicId
        )
    }
}
