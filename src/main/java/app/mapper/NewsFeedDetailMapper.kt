/*
 * Converts a full news detail response into the detail-screen NewsFeed. It chooses metadata rows,
 * link, author, date format and source system by media type. The user's currency is read from the
 * session store. Keywords, interviewees, mentions and TV visuals are handed to injected mappers,
 * and a null input in any of them gives an empty list.
 */
package app.mapper

import android.content.Context

import com.dalvitor.mediaportal.data.network.models.NewsFeedDetailsResponse
import com.dalvitor.mediaportal.domain.models.MediaType
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.Sentiment
import com.dalvitor.mediaportal.domain.models.SourceSystem

import app.domain.repository.UserSessionStore
import app.util.buildNewsBasicRows
import app.util.buildNewsFullRows
import app.util.buildNewsIdTypeRows
import app.util.buildNewsLocationRows
import app.util.buildNewsTypeRows
import app.util.buildNewsWordRows
import app.util.buildSyndicatedNewsRows
import app.util.buildTwitterRows
import app.util.formatPublished
import app.util.isBlogQaForum
import app.util.isBroadcast
import app.util.isConference
import app.util.isImageVideo
import app.util.isOnlineNews
import app.util.isPrint
import app.util.isSocialNetworks
import app.util.stripLineBreaks
import app.util.valueOrEmpty

import javax.inject.Inject
import javax.inject.Singleton

import mapper.Mapper

@Singleton
class NewsFeedDetailMapper @Inject constructor(
	private val context: Context,
	private val keywordMapper: KeywordMapper,
	private val intervieweeMapper: IntervieweeMapper,
	private val mentionMapper: SimpleTextMapper,
	private val visualMapper: VisualTextMapper,
	private val storageRepository: UserSessionStore,
) : Mapper<NewsFeedDetailsResponse, NewsFeed>() {

	override fun map(from: NewsFeedDetailsResponse): NewsFeed {
		val mediaType = MediaType.ofValue(from.newsDetail.mediaTypeId)
		// Conference items get no author. Other types use the commentator with line breaks
		// stripped, or empty.
		val journalistInfo = when {
			mediaType.isConference() -> ""
			else -> from.newsDetail.commentator.stripLineBreaks().valueOrEmpty()
		}
		// With no stored profile the currency is empty. Only the online news, print and broadcast
		// row builders receive it.
		val currencyType = storageRepository.getUserProfile()?.currency ?: ""
		// The first matching check wins, so a type that matches several checks gets the earliest
		// builder. Unmatched types get the plain type rows.
		val metaList = when {
			mediaType.isOnlineNews() -> from.buildNewsWordRows(context, currencyType)
			mediaType.isPrint() -> from.buildNewsFullRows(context, currencyType)
			mediaType.isBroadcast() -> from.buildSyndicatedNewsRows(context, currencyType)
			mediaType.isSocialNetworks() -> from.buildTwitterRows(context)
			mediaType.isImageVideo() -> from.buildNewsIdTypeRows(context)
			mediaType.isBlogQaForum() -> from.buildNewsBasicRows(context)
			mediaType.isConference() -> from.buildNewsLocationRows(context)
			else -> from.buildNewsTypeRows(context)
		}
		// Print links to the PDF and broadcast to the play-now URL. Every other type uses the
		// hyperlink, and a null uri becomes an empty string in the result.
		val uri = when {
			mediaType.isPrint() -> from.newsDetail.pdfUrl
			mediaType.isBroadcast() -> from.newsDetail.playNowUrl
			else -> from.newsDetail.hyperlink
		}
		// Only the TV media type keeps visuals; every other type gets an empty list even if the
		// response has some.
		val tvMediaLinks = when (mediaType) {
			MediaType.ID_MEDIA_TV -> {
				from.visuals?.let { visualMapper.map(it) } ?: emptyList()
			}

			else -> emptyList()
		}

		// Print air dates use the day, short month and year pattern. Other types go through
		// formatPublished.
		val airdate = if (mediaType.isPrint())
			from.newsDetail.airDate.formatPublished("dd MMM yyyy")
		else
			from.newsDetail.airDate.formatPublished()
		// A source system equal to "Broadcast", ignoring case, maps to ANZ. Any other value maps
		// to SEA.
		val srcSystem =
			if (from.newsDetail.sourceSystem.equals("Broadcast", true))
				SourceSystem.ANZ
			else
				SourceSystem.SEA
		// A null or "0" page number is shown as empty. For example, "0" gives "" and "12" stays
		// "12".
		val pageNum = if (from.newsDetail.pageNum == null || from.newsDetail.pageNum == "0")
			""
		else
			from.newsDetail.pageNum

		// The headline is trimmed. deliveredTime holds the formatted air date, while
		// rawDeliveredTime keeps the delivery date, or empty.
		return NewsFeed(
			mediaType = mediaType,
			mediaItemId = from.newsDetail.mediaItemId,
			summaryId = from.newsDetail.metaDataItemId,
			parentId = from.newsDetail.parentId,
			prospectId = from.newsDetail.prospectId ?: "",
			headline = from.newsDetail.headline?.trim() ?: "",
			sourceName = from.newsDetail.sourceName.valueOrEmpty(),
			sourceId = from.newsDetail.sourceId,
			description = from.newsDetail.detail,
			mediaTypeName = from.newsDetail.mediaTypeName ?: "",
			sentiment = Sentiment.ofValue(from.newsDetail.sentimentLabel),
			hyperlink = uri ?: "",
			keywords = from.keyWords?.let { keywordMapper.map(it) } ?: emptyList(),
			interviewees = from.interviewees?.let { intervieweeMapper.map(it) } ?: emptyList(),
			mentions = from.mentions?.let { mentionMapper.map(it) } ?: emptyList(),
			visuals = tvMediaLinks,
			deliveredTime = airdate,
			rawDeliveredTime = from.newsDetail.deliveryDate ?: "",
			metadata = metaList,
			location = from.newsDetail.location.valueOrEmpty(),
			author = journalistInfo,
			isCopyRightRestricted = from.newsDetail.isCopyrightRestricted,
			program = from.newsDetail.program.valueOrEmpty(),
			sourceSystem = srcSystem,
			pageNum = pageNum,
			contentRights = from.contentRights,
			briefName = from.newsDetail.briefName
		)
	}
}
