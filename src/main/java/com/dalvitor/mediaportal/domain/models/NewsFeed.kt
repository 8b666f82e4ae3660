/*
 * Holds one news item's details as a mutable data class and lets Android pass it between
 * components by flattening it to and from a Parcel. The preposition and mediaIcon values are
 * worked out once during construction, from the constructor values and from the app.util checks on
 * this instance. thumbnailUrl() builds an image path only on demand, from the broadcast and print
 * checks and from summaryId or the delivered time. equals and hashCode are written out by hand
 * over every constructor property. writeToParcel and CREATOR.createFromParcel must write and read
 * the same fields in the same order with the same encodings, so any new property has to be added
 * to both, and to equals and hashCode, at the same place.
 */
package com.dalvitor.mediaportal.domain.models

import android.os.Parcel
import android.os.Parcelable
import app.player.MetaData
import app.util.formatDate
import app.util.isBroadcast
import app.util.isFacebook
import app.util.isInstagram
import app.util.isPrint
import app.util.isSinaWeibo
import app.util.isTwitter
import app.util.isYoutube
import app.util.parseDate
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.models.ContentRights
import java.util.Date

/**
 * Domain model that represent the news feed details
 */
data class NewsFeed(var mediaTypeId: Int = 0, var mediaItemId: String,
                    var summaryId: String = "", var parentId: String?, var prospectId: String,
                    var headline: String = "",val mediaType: MediaType = MediaType.ID_MEDIA_OTHER,
                    var mediaTypeName: String = "", var author: String = "", var sentiment: Sentiment = Sentiment.NOT_SCORED,
                    val hyperlink:String = "", val fullText : String = "", val mediaURL : String = "",
                    val sourceName : String = "", val sourceId : Long = 0, var description : String?= null,
                    var airDate : String = "", var airDateUTC : String = "", var createdTime: String = "", var deliveredTime: String = "",
                    var rawDeliveredTime: String = "",
                    val metadata : List<MetaData> = emptyList(),
                    val keywords : List<Keyword> = emptyList(),
                    val interviewees : List<SimpleText> = emptyList(),
                    val visuals : List<SimpleText> = emptyList(),
                    val mentions : List<SimpleText> = emptyList(), val location:String? = "",
                    val program: String? = "", val sourceSystem: SourceSystem = SourceSystem.ANZ, val pageNum: String = "",
                    val displayName: String? = null, val state: String? = null, val country: String? = null,
                    val commentator: String? = null, val pageDuration: Double? = null, val wordCount: Int? = null,
                    val isFromNotification: Boolean = false, var isReload: Boolean = true, var dateSaved: Date? = null,
                    var isDatabaseSaved: Boolean = false, var dbId: Int = 0, var isCopyRightRestricted: Boolean? = null,
                    var thumbnailURL: String? = "https://web.newsviewer.example/jpeg/images/$summaryId/${summaryId}_90.jpg",
                    val briefName : String? = null,
                    val contentRights : ContentRights? = null,
                    val searchAfter: String? = "",
                    val publishDateAndTime: String? = "",
                    var topicId: Int? = null,
                    var playNowUrl: String? = null,
                    val embeddedPlayNowLink: String? = null,
                    val orderNowUrl: String? = null,
                    val pdfUrl: String? = null,
                    var contentLicense: String? = null,
                    var contentLicenseImgUrl: String? = null,
                    var newsFeedIds: String? = null,
                    val asr: String = "",
                    var audience: Int? = 0,
): Parcelable {
    // Computed once in the initializer, so a later change to the var author field does not update
    // it. It returns the empty string resource when either sourceName or author is blank, which
    // includes whitespace only. For example, author set to two spaces gives R.string.empty, and
    // only when both fields have visible text is the media type's preposition resource used.
    val preposition : Int = if (sourceName.isBlank() || author.isBlank()){
        R.string.empty
    }else {
        mediaType.preposition.value
    }

    // The first check that passes decides the icon, so the order of the branches matters if more
    // than one could match. When none match, the icon comes from mediaType. Like preposition, it
    // is evaluated once at construction, after all constructor properties are assigned.
    val mediaIcon : Int = when{
        isFacebook() -> R.drawable.ic_media_facebook
        isInstagram() -> R.drawable.ic_media_instagram
        isTwitter() -> R.drawable.ic_media_twitter
        isYoutube() -> R.drawable.ic_media_youtube
        isSinaWeibo() -> R.drawable.ic_media_sina_weibo
        else -> mediaType.icon
    }

    // Scans metadata in list order and returns the value of the first entry whose key is exactly
    // "Item ID", with matching that is case-sensitive. Later entries with the same key are
    // ignored. It returns null both when metadata is empty and when no entry has that key, so
    // callers cannot tell those two cases apart.
    fun extractMediaItemId():String? {
        if (metadata.isNotEmpty()) {
            metadata.forEach {
                if (it.key == "Item ID") {
                    return it.value
                }
            }
        }
        return null
    }

    // This is true only when contentRights is present, its provider equals the given string
    // exactly, and restricted is true. A null contentRights, or a null or false restricted, gives
    // false because of the safe calls and the == true comparison.
    fun skyNewsRestricted() : Boolean =
        contentRights?.provider == "Sky-News" && contentRights?.restricted == true

    // Unlike the thumbnailURL property, whose default is fixed from summaryId at construction,
    // this builds the path each time it is called. The broadcast check wins over the print check.
    // Any other item gets an empty string, not null, so callers must test for blank rather than
    // null.
    fun thumbnailUrl(): String {
        return if (isBroadcast()) {
            "https://thumbs.newsviewer.example/$summaryId.jpg"
        } else if (isPrint()) {
            // The delivered time is parsed with the four-digit year, month, day, a literal T, then
            // hour, minute and second pattern. It is re-emitted as eight digits, year then month
            // then day, with no separators, and that forms one folder segment of the print path.
            // rawDeliveredTime, not the display deliveredTime, is the one expected in that shape.
            val fDate = "yyyyMMdd"
            val deliveredDate = this.rawDeliveredTime.parseDate("yyyy-MM-dd'T'HH:mm:ss")
            val formattedDeliveredDate = deliveredDate.formatDate(fDate)
            "https://web.newsviewer.example/JPG/$formattedDeliveredDate/$summaryId.jpg"
        } else {
            ""
        }
    }

    // Compares every constructor property, including the mutable database and UI flags such as
    // isReload, dbId and dateSaved. Two items with the same content therefore differ if only one
    // has been saved. The body-declared preposition and mediaIcon are not compared, since they are
    // derived from compared values.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NewsFeed) return false

        if (this.mediaTypeId != other.mediaTypeId) return false
        if (this.mediaItemId != other.mediaItemId) return false
        if (this.summaryId != other.summaryId) return false
        if (this.parentId != other.parentId) return false
        if (this.prospectId != other.prospectId) return false
        if (this.headline != other.headline) return false
        if (this.mediaType != other.mediaType) return false
        if (this.mediaTypeName != other.mediaTypeName) return false
        if (this.author != other.author) return false
        if (this.sentiment != other.sentiment) return false
        if (this.hyperlink != other.hyperlink) return false
        if (this.fullText != other.fullText) return false
        if (this.mediaURL != other.mediaURL) return false
        if (this.sourceName != other.sourceName) return false
        if (this.sourceId != other.sourceId) return false
        if (this.description != other.description) return false
        if (this.airDate != other.airDate) return false
        if (this.airDateUTC != other.airDateUTC) return false
        if (this.createdTime != other.createdTime) return false
        if (this.deliveredTime != other.deliveredTime) return false
        if (this.rawDeliveredTime != other.rawDeliveredTime) return false
        if (this.metadata != other.metadata) return false
        if (this.keywords != other.keywords) return false
        if (this.interviewees != other.interviewees) return false
        if (this.visuals != other.visuals) return false
        if (this.mentions != other.mentions) return false
        if (this.location != other.location) return false
        if (this.program != other.program) return false
        if (this.sourceSystem != other.sourceSystem) return false
        if (this.pageNum != other.pageNum) return false
        if (this.displayName != other.displayName) return false
        if (this.state != other.state) return false
        if (this.country != other.country) return false
        if (this.commentator != other.commentator) return false
        if (this.pageDuration != other.pageDuration) return false
        if (this.wordCount != other.wordCount) return false
        if (this.isFromNotification != other.isFromNotification) return false
        if (this.isReload != other.isReload) return false
        if (this.dateSaved != other.dateSaved) return false
        if (this.isDatabaseSaved != other.isDatabaseSaved) return false
        if (this.dbId != other.dbId) return false
        if (this.isCopyRightRestricted != other.isCopyRightRestricted) return false
        if (this.thumbnailURL != other.thumbnailURL) return false
        if (this.briefName != other.briefName) return false
        if (this.contentRights != other.contentRights) return false
        if (this.searchAfter != other.searchAfter) return false
        if (this.publishDateAndTime != other.publishDateAndTime) return false
        if (this.topicId != other.topicId) return false
        if (this.playNowUrl != other.playNowUrl) return false
        if (this.embeddedPlayNowLink != other.embeddedPlayNowLink) return false
        if (this.orderNowUrl != other.orderNowUrl) return false
        if (this.pdfUrl != other.pdfUrl) return false
        if (this.contentLicense != other.contentLicense) return false
        if (this.contentLicenseImgUrl != other.contentLicenseImgUrl) return false
        if (this.newsFeedIds != other.newsFeedIds) return false
        if (this.asr != other.asr) return false
        if (this.audience != other.audience) return false
        return true
    }

    // Uses the same property set as equals, so equal instances hash alike. Because most properties
    // are var, changing one changes the hash, and an instance held in a hash-based set or map key
    // should not be modified while it is there.
    override fun hashCode(): Int {
        // Each step multiplies by 31 and adds the next hash. For example, with mediaTypeId 2, the
        // second step gives 62 plus the hash of mediaItemId, and integer overflow simply wraps. A
        // null nullable field adds 0 at its step.
        var result = mediaTypeId
        result = 31 * result + mediaItemId.hashCode()
        result = 31 * result + summaryId.hashCode()
        result = 31 * result + (parentId?.hashCode() ?: 0)
        result = 31 * result + prospectId.hashCode()
        result = 31 * result + headline.hashCode()
        result = 31 * result + mediaType.hashCode()
        result = 31 * result + mediaTypeName.hashCode()
        result = 31 * result + author.hashCode()
        result = 31 * result + sentiment.hashCode()
        result = 31 * result + hyperlink.hashCode()
        result = 31 * result + fullText.hashCode()
        result = 31 * result + mediaURL.hashCode()
        result = 31 * result + sourceName.hashCode()
        result = 31 * result + sourceId.hashCode()
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + airDate.hashCode()
        result = 31 * result + airDateUTC.hashCode()
        result = 31 * result + createdTime.hashCode()
        result = 31 * result + deliveredTime.hashCode()
        result = 31 * result + rawDeliveredTime.hashCode()
        result = 31 * result + metadata.hashCode()
        result = 31 * result + keywords.hashCode()
        result = 31 * result + interviewees.hashCode()
        result = 31 * result + visuals.hashCode()
        result = 31 * result + mentions.hashCode()
        result = 31 * result + (location?.hashCode() ?: 0)
        result = 31 * result + (program?.hashCode() ?: 0)
        result = 31 * result + sourceSystem.hashCode()
        result = 31 * result + pageNum.hashCode()
        result = 31 * result + (displayName?.hashCode() ?: 0)
        result = 31 * result + (state?.hashCode() ?: 0)
        result = 31 * result + (country?.hashCode() ?: 0)
        result = 31 * result + (commentator?.hashCode() ?: 0)
        result = 31 * result + (pageDuration?.hashCode() ?: 0)
        result = 31 * result + (wordCount?.hashCode() ?: 0)
        // Booleans add 1 for true and 0 for false, the same 1/0 encoding writeToParcel uses for
        // them.
        result = 31 * result + (if (isFromNotification) 1 else 0)
        result = 31 * result + (if (isReload) 1 else 0)
        result = 31 * result + (dateSaved?.hashCode() ?: 0)
        result = 31 * result + (if (isDatabaseSaved) 1 else 0)
        result = 31 * result + dbId
        result = 31 * result + (isCopyRightRestricted?.hashCode() ?: 0)
        result = 31 * result + (thumbnailURL?.hashCode() ?: 0)
        result = 31 * result + (briefName?.hashCode() ?: 0)
        result = 31 * result + (contentRights?.hashCode() ?: 0)
        result = 31 * result + (searchAfter?.hashCode() ?: 0)
        result = 31 * result + (publishDateAndTime?.hashCode() ?: 0)
        result = 31 * result + (topicId?.hashCode() ?: 0)
        result = 31 * result + (playNowUrl?.hashCode() ?: 0)
        result = 31 * result + (embeddedPlayNowLink?.hashCode() ?: 0)
        result = 31 * result + (orderNowUrl?.hashCode() ?: 0)
        result = 31 * result + (pdfUrl?.hashCode() ?: 0)
        result = 31 * result + (contentLicense?.hashCode() ?: 0)
        result = 31 * result + (contentLicenseImgUrl?.hashCode() ?: 0)
        result = 31 * result + (newsFeedIds?.hashCode() ?: 0)
        result = 31 * result + asr.hashCode()
        result = 31 * result + (audience?.hashCode() ?: 0)
        return result
    }

    companion object {

        const val LEXIS_NEXIS_LICENSE = "LEXISNEXIS_LICENSED"

        @JvmField
        val CREATOR: Parcelable.Creator<NewsFeed> = object : Parcelable.Creator<NewsFeed> {
            override fun createFromParcel(source: Parcel): NewsFeed {
                // Reads fields in exactly the order writeToParcel wrote them, because a Parcel has
                // no field names. One read out of place shifts every later value. Non-null String
                // properties are cast with as String, so a null in those positions throws.
                // sourceSystem is read with this class's class loader and !!, which fails if the
                // written value was null. mediaType and sentiment are rebuilt with valueOf from
                // the constant name, which throws if the name is unknown. For each nullable Int,
                // Double or object, a leading int of 0 means null and no value follows, while any
                // other number means the value comes next.
                return NewsFeed(
                    mediaTypeId = source.readInt(),
                    mediaItemId = source.readString() as String,
                    summaryId = source.readString() as String,
                    parentId = source.readString(),
                    prospectId = source.readString() as String,
                    headline = source.readString() as String,
                    mediaType = MediaType.valueOf(source.readString() as String),
                    mediaTypeName = source.readString() as String,
                    author = source.readString() as String,
                    sentiment = Sentiment.valueOf(source.readString() as String),
                    hyperlink = source.readString() as String,
                    fullText = source.readString() as String,
                    mediaURL = source.readString() as String,
                    sourceName = source.readString() as String,
                    sourceId = source.readLong(),
                    description = source.readString(),
                    airDate = source.readString() as String,
                    airDateUTC = source.readString() as String,
                    createdTime = source.readString() as String,
                    deliveredTime = source.readString() as String,
                    rawDeliveredTime = source.readString() as String,
                    metadata = source.run {
                        // Every list is stored as a count followed by that many elements, each
                        // rebuilt by the element type's CREATOR directly. The element's own
                        // writeToParcel and CREATOR must therefore agree with each other. A count
                        // of 0 yields an empty list with nothing more read.
                        val size = readInt()
                        val temp = ArrayList<MetaData>(size)
                        for (i in 0 until size) {
                            temp.add(MetaData.CREATOR.createFromParcel(source))
                        }
                        temp
                    },
                    keywords = source.run {
                        val size = readInt()
                        val temp = ArrayList<Keyword>(size)
                        for (i in 0 until size) {
                            temp.add(Keyword.CREATOR.createFromParcel(source))
                        }
                        temp
                    },
                    interviewees = source.run {
                        val size = readInt()
                        val temp = ArrayList<SimpleText>(size)
                        for (i in 0 until size) {
                            temp.add(SimpleText.CREATOR.createFromParcel(source))
                        }
                        temp
                    },
                    visuals = source.run {
                        val size = readInt()
                        val temp = ArrayList<SimpleText>(size)
                        for (i in 0 until size) {
                            temp.add(SimpleText.CREATOR.createFromParcel(source))
                        }
                        temp
                    },
                    mentions = source.run {
                        val size = readInt()
                        val temp = ArrayList<SimpleText>(size)
                        for (i in 0 until size) {
                            temp.add(SimpleText.CREATOR.createFromParcel(source))
                        }
                        temp
                    },
                    location = source.readString(),
                    program = source.readString(),
                    sourceSystem = source.readParcelable(NewsFeed::class.java.classLoader)!!,
                    pageNum = source.readString() as String,
                    displayName = source.readString(),
                    state = source.readString(),
                    country = source.readString(),
                    commentator = source.readString(),
                    pageDuration = if (source.readInt() == 0) null else source.readDouble(),
                    wordCount = if (source.readInt() == 0) null else source.readInt(),
                    isFromNotification = source.readInt().compareTo(0) != 0,
                    isReload = source.readInt().compareTo(0) != 0,
                    dateSaved = source.readSerializable() as Date?,
                    isDatabaseSaved = source.readInt().compareTo(0) != 0,
                    dbId = source.readInt(),
                    isCopyRightRestricted = if(source.readInt() == 0) null else source.readInt().compareTo(0) != 0,
                    thumbnailURL = source.readString(),
                    briefName = source.readString(),
                    contentRights = if (source.readInt() == 0) null else ContentRights.CREATOR.createFromParcel(source),
                    searchAfter = source.readString(),
                    publishDateAndTime = source.readString(),
                    topicId = if (source.readInt() == 0) null else source.readInt(),
                    playNowUrl = source.readString(),
                    embeddedPlayNowLink= source.readString(),
                    orderNowUrl = source.readString(),
                    pdfUrl = source.readString(),
                    contentLicense = source.readString(),
                    contentLicenseImgUrl = source.readString(),
                    newsFeedIds = source.readString(),
                    asr = source.readString() as String,
                    audience = if (source.readInt() == 0) null else source.readInt()
                )
            }

            // Part of the Parcelable.Creator contract, used when Android needs an array of this
            // type, and the slots start as null.
            override fun newArray(size: Int): Array<NewsFeed?> {
                return arrayOfNulls(size)
            }

        }
    }

    // Returning 0 declares that the flattened form carries no file descriptors.
    override fun describeContents() = 0

    // The mirror of createFromParcel, and every write here must match a read there in both
    // position and encoding. with(dest) sends the unqualified write calls to the destination
    // Parcel.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(mediaTypeId)
            writeString(mediaItemId)
            writeString(summaryId)
            writeString(parentId)
            writeString(prospectId)
            writeString(headline)
            // Enums are written by constant name, so renaming a MediaType or Sentiment constant
            // makes valueOf fail on the reading side.
            writeString(mediaType.name)
            writeString(mediaTypeName)
            writeString(author)
            writeString(sentiment.name)
            writeString(hyperlink)
            writeString(fullText)
            writeString(mediaURL)
            writeString(sourceName)
            writeLong(sourceId)
            writeString(description)
            writeString(airDate)
            writeString(airDateUTC)
            writeString(createdTime)
            writeString(deliveredTime)
            writeString(rawDeliveredTime)
            // The size is written before the elements so the reader knows how many element records
            // to consume. Elements are written with their own writeToParcel and no class name,
            // which is why the reader calls each element type's CREATOR directly.
            writeInt(metadata.size)
            metadata.forEach {
                it.writeToParcel(dest, flags)
            }
            writeInt(keywords.size)
            keywords.forEach {
                it.writeToParcel(dest, flags)
            }
            writeInt(interviewees.size)
            interviewees.forEach {
                it.writeToParcel(dest, flags)
            }
            writeInt(visuals.size)
            visuals.forEach {
                it.writeToParcel(dest, flags)
            }
            writeInt(mentions.size)
            mentions.forEach {
                it.writeToParcel(dest, flags)
            }
            writeString(location)
            writeString(program)
            // writeParcelable records the class name along with the value, which is why the reader
            // passes a class loader to readParcelable.
            writeParcelable(sourceSystem, flags)
            writeString(pageNum)
            writeString(displayName)
            writeString(state)
            writeString(country)
            writeString(commentator)
            // Nullable numbers use a presence flag. For example, a pageDuration of 1.5 writes 1
            // and then 1.5, and null writes only 0. The reader checks the flag before deciding
            // whether to read a double, and wordCount, topicId and audience follow the same
            // pattern.
            if (pageDuration == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeDouble(pageDuration)
            }
            if (wordCount == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(wordCount)
            }
            // Booleans are written as 1 or 0, and the reader treats any non-zero int as true.
            writeInt(if (isFromNotification) 1 else 0)
            writeInt(if (isReload) 1 else 0)
            // dateSaved goes through Java serialization, which also carries null, and the reader
            // casts the result back to Date?.
            writeSerializable(dateSaved)
            writeInt(if (isDatabaseSaved) 1 else 0)
            writeInt(dbId)
            // The three states of this nullable Boolean take up to two ints: 0 for null, or 1
            // followed by 1 for true or 0 for false. The reader consumes the second int only after
            // seeing the first flag.
            if (isCopyRightRestricted == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (isCopyRightRestricted == true) 1 else 0)
            }
            writeString(thumbnailURL)
            writeString(briefName)
            // The nested ContentRights is written in place without a class name, guarded by a
            // presence flag, and the reader rebuilds it with ContentRights.CREATOR only when the
            // flag is non-zero.
            if (contentRights == null) {
                writeInt(0)
            } else {
                writeInt(1)
                contentRights.writeToParcel(dest, flags)
            }
            writeString(searchAfter)
            writeString(publishDateAndTime)
            if (topicId == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // topicId is a var property, so Kotlin cannot smart-cast it after the null check,
                // and !! supplies the non-null Int. The same applies to audience below.
                writeInt(topicId!!)
            }
            writeString(playNowUrl)
            writeString(embeddedPlayNowLink)
            writeString(orderNowUrl)
            writeString(pdfUrl)
            writeString(contentLicense)
            writeString(contentLicenseImgUrl)
            writeString(newsFeedIds)
            writeString(asr)
            // This is the last value written, and it must stay the last one read in
            // createFromParcel.
            if (audience == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(audience!!)
            }
        }
    }
}
