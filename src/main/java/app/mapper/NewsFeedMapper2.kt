/*
 * Builds a NewsFeed domain object from a media item details response, using injected keyword and
 * text mappers and the stored user profile. The media type decoded from mediaTypeId drives three
 * choices: which metadata row builder runs, whether the displayed date includes a time, and
 * whether the link points at the PDF. The user's currency is passed to the row builders in the
 * first three branches. Keywords and product mentions go through the injected mappers, while
 * interviewees are wrapped straight into SimpleText.
 */
package app.mapper

import android.content.Context
import com.dalvitor.mediaportal.data.network.models.GetMediaItemDetailsResponse
import com.dalvitor.mediaportal.domain.models.MediaType
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.Sentiment
import com.dalvitor.mediaportal.domain.models.SimpleText
import com.dalvitor.mediaportal.domain.models.SourceSystem
import app.domain.repository.UserSessionStore
import app.util.buildMediaFullRows
import app.util.buildMediaItemRows
import app.util.buildMediaTypeRows
import app.util.buildMediaWordRows
import app.util.buildOutletRows
import app.util.buildMediaLocationRows
import app.util.formatDate
import app.util.defaultTimeZone
import app.util.isBroadcast
import app.util.isConference
import app.util.isOnlineNews
import app.util.isPrint
import app.util.isSocialNetworks
import app.util.parseDate
import mapper.Mapper
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Maps network response models to domain models.
 */
@Singleton
class NewsFeedMapper2 @Inject constructor(
    private val context: Context,
    private val keywordMapper: KeywordMapper,
    private val intervieweeMapper: IntervieweeMapper,
    private val mentionMapper: SimpleTextMapper,
    private val storageRepository: UserSessionStore,
):
    Mapper<GetMediaItemDetailsResponse.GetMediaItemDetailsData, NewsFeed>() {
     /**
     * Map GetMediaItemDetailsData DTO to NewsFeed domain model
     */
    override fun map(from: GetMediaItemDetailsResponse.GetMediaItemDetailsData): NewsFeed {
        // The decoded type is computed once and reused for the metadata, date format and URL
        // choices below.
        val mediaType =  MediaType.ofValue(from.mediaItemDetails.mediaTypeId)
        // With no stored profile or a null currency, an empty string is passed to the row builders
        // instead of null.
        val currency = storageRepository.getUserProfile()?.currency ?: ""
        // The checks run in order and the first match wins: online news, print, broadcast, social
        // networks, conference, and any other type falls to buildMediaTypeRows. Only the first
        // three builders receive the currency.
        val metaData = if(mediaType.isOnlineNews()) from.mediaItemDetails.buildMediaWordRows(context, currency) else if(mediaType.isPrint()) from.mediaItemDetails.buildMediaFullRows(context, currency) else if(mediaType.isBroadcast()) from.mediaItemDetails.buildMediaItemRows(context, currency) else if(mediaType.isSocialNetworks()) from.mediaItemDetails.buildOutletRows(
                context
            ) else if(mediaType.isConference()) from.mediaItemDetails.buildMediaLocationRows(
                context
            ) else from.mediaItemDetails.buildMediaTypeRows(
                context
            )
        // Only a sourceSystem equal to "Broadcast", ignoring case, maps to ANZ; every other value
        // maps to SEA.
        val sourceSystem = if (from.mediaItemDetails.sourceSystem.equals("Broadcast", ignoreCase = true)) SourceSystem.ANZ else SourceSystem.SEA
        // The published time is parsed in defaultTimeZone and drives the displayed deliveredTime,
        // while rawDeliveredTime below keeps the unparsed deliveredDateTime instead.
        val publishedDate = from.mediaItemDetails.publishedDateTime.parseDate(timezone = defaultTimeZone)
        /** Formatted date string in "dd MMM yyyy" (print) or "dd MMM yyyy · hh:mm a" (other) format */
        val publishedDateFormatted = if (mediaType.isPrint()) {
            publishedDate.formatDate("dd MMM yyyy")
        } else {
            publishedDate.formatDate("dd MMM yyyy · hh:mm a")
        }
        // Print items link to their PDF, everything else to the original hyperlink
        val url = if (mediaType.isPrint()) {
            // A missing PDF URL gives print items an empty hyperlink; it does not fall back to the
            // web hyperlink.
            from.mediaItemDetails.pdfUrl ?: ""
        } else {
            from.mediaItemDetails.hyperlink
        }
        // parentId is always empty here. Numeric ids such as mediaItemId and pageNumber become
        // strings, duration becomes a Double and wordCount an Int. Nullable bodyText, pdfUrl and
        // asr default to empty strings, and absent keyword, interviewee or mention lists become
        // empty lists.
        return NewsFeed(
            mediaTypeId                 = from.mediaItemDetails.mediaTypeId,
            mediaItemId             = from.mediaItemDetails.mediaItemId.toString(),
            summaryId               = from.mediaItemDetails.summaryId,
            parentId                      = "",
            prospectId              = from.mediaItemDetails.prospectId,
            headline                   = from.mediaItemDetails.headline.trim() ,
            mediaType            = mediaType,
            mediaTypeName                    = from.mediaItemDetails.mediaTypeName,
            author          = from.mediaItemDetails.authorName,
            sentiment               = Sentiment.ofValue(from.mediaItemDetails.sentiment),
            hyperlink                     = url,
            description                 = from.mediaItemDetails.summary,
            sourceName       = from.mediaItemDetails.outletName,
            sourceId                = from.mediaItemDetails.sourceId,
            fullText                = from.mediaItemDetails.bodyText ?: "",
            deliveredTime                    = publishedDateFormatted,
            rawDeliveredTime       = from.mediaItemDetails.deliveredDateTime,
            metadata                = metaData,
            keywords                = from.mediaItemDetails.keywords?.let { keywordMapper.map(it) } ?: listOf(),
            interviewees            = from.mediaItemDetails.interviewees?.map { SimpleText(name = it) } ?: listOf(),
            mentions                = from.mediaItemDetails.productMentioned?.let { mentionMapper.map(it) } ?: listOf(),
            location                = from.mediaItemDetails.location,
            program                 = from.mediaItemDetails.section,
            sourceSystem            = sourceSystem,
            pageNum              = from.mediaItemDetails.pageNumber.toString(),
            state                  = from.mediaItemDetails.region,
            country                 = from.mediaItemDetails.country,
            pageDuration                = from.mediaItemDetails.duration.toDouble(),
            wordCount               = from.mediaItemDetails.wordCount.toInt(),
            isCopyRightRestricted     = from.mediaItemDetails.copyrightRestricted,
            thumbnailURL               = from.mediaItemDetails.thumbnailUrl,
            contentRights            = from.mediaItemDetails.contentRights,
            topicId                 = from.mediaItemDetails.topicId,
            playNowUrl         = from.mediaItemDetails.playNowUrl,
            embeddedPlayNowLink     = from.mediaItemDetails.embeddedPlayNowLink,
            orderNowUrl        = from.mediaItemDetails.orderNowUrl,
            pdfUrl                  = from.mediaItemDetails.pdfUrl ?: "",
            contentLicense          = from.mediaItemDetails.contentLicense,
            contentLicenseImgUrl    = from.mediaItemDetails.contentLicenseImgUrl,
            asr                 = from.mediaItemDetails.asr ?: "",
            audience                = from.mediaItemDetails.audience,
        )
    }
}
