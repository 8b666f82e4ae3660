/*
 * Turns an email notification response into TopicNotificationSettings by translating only its
 * filters. The class also offers two helpers that callers invoke separately with their own data.
 * One resolves comma-separated state text against a region-grouped location map, like the one
 * LocationGroupMapper produces. The other combines internal user ids and external email addresses
 * into Recipient objects.
 */
package app.mapper

import app.topics.TopicViewModel
import com.dalvitor.mediaportal.data.network.models.DeliveryUser
import com.dalvitor.mediaportal.data.network.models.EmailNotificationGetDetailResponse
import com.dalvitor.mediaportal.data.network.models.Location
import com.dalvitor.mediaportal.domain.models.MediaType
import com.dalvitor.mediaportal.domain.models.Recipient
import com.dalvitor.mediaportal.domain.models.Sentiment
import com.dalvitor.mediaportal.domain.models.TopicNotificationSettings
import mapper.Mapper
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Maps network response models to domain models.
 */
@Singleton
class NotificationSettingsMapper @Inject constructor(
) : Mapper<EmailNotificationGetDetailResponse.EmailNotification, TopicNotificationSettings>() {
    /**
     * Map EmailNotification to TopicNotificationSettings domain model
     */
    override fun map(from: EmailNotificationGetDetailResponse.EmailNotification): TopicNotificationSettings {
        return TopicNotificationSettings(
            filters = mapFilters(from.filters)
        )
    }

    private fun mapFilters(filters: EmailNotificationGetDetailResponse.Filters ) : TopicNotificationSettings.Filters {
        val result = TopicNotificationSettings.Filters()
        // The ids arrive as one comma-separated string. Each piece goes to Integer.parseInt
        // untrimmed, so input such as "1, 2" or a trailing comma throws NumberFormatException out
        // of map.
        val mediaTypeIdList = filters.mediaTypeIdList
        if (mediaTypeIdList != null) {
            result.mediaTypes = mediaTypeIdList.split(",").map {
                MediaType.Companion.ofValue(Integer.parseInt(it))}.toMutableList()
        }
        // Sentiments are split the same way but passed to ofValue as raw strings. When either list
        // is null, the default from Filters() is kept.
        val sentimentTypes = filters.sentimentTypes
        if (sentimentTypes != null) {
            result.sentiments = sentimentTypes.split(",").map {Sentiment.Companion.ofValue(it)  }.toMutableList()
        }
        // Included authors take precedence; excluded ones are only read when no include list is present
        if (filters.authorIdList != null) {
            val authorIdList = filters.authorIdList
            // An include list that is present but empty leaves contacts at their default. It does
            // not fall through to the excluded list, because the else-if branch is chosen only
            // when authorIdList is null.
            if (!authorIdList.isNullOrEmpty()) {
                result.contacts = authorIdList.toMutableList()
                result.contactsType = TopicViewModel.FilterMode.INCLUDE
            }
        } else if (filters.excludedAuthorIdList != null) {
            val excludedAuthorIdList = filters.excludedAuthorIdList
            if (!excludedAuthorIdList.isNullOrEmpty()) {
                result.contacts = excludedAuthorIdList.toMutableList()
                result.contactsType = TopicViewModel.FilterMode.EXCLUDE
            }
        }
        // Media outlets follow the same rule: a non-null sourceIdList, even an empty one, stops
        // excludedSourceIdList from being read.
        if (filters.sourceIdList != null) {
            val sourceIdList = filters.sourceIdList
            if (!sourceIdList.isNullOrEmpty()) {
                result.mediaOutlets = sourceIdList.toMutableList()
                result.mediaOutletsType = TopicViewModel.FilterMode.INCLUDE
            }
        } else if (filters.excludedSourceIdList != null) {
            val excludedSourceIdList = filters.excludedSourceIdList
            if (!excludedSourceIdList.isNullOrEmpty()) {
                result.mediaOutlets = excludedSourceIdList.toMutableList()
                result.mediaOutletsType = TopicViewModel.FilterMode.EXCLUDE
            }
        }
        return result
    }

    /**
     * All buckets of locationsMap are flattened into one list. Each comma-separated piece is then
     * matched exactly, untrimmed, against location.state, and the first hit is kept. For "A,,B",
     * the empty middle piece is skipped, an unmatched piece adds nothing, and "A,A" adds the same
     * location twice. The result follows the order of the text.
     */
    fun findLocationsByState(stateTextList: String, locationsMap: Map<String, List<Location>>): MutableList<Location> {
        // Split by comma
        val stateList: List<String> = stateTextList.split(",")
        val foundLocations: MutableList<Location> = mutableListOf()
        val locationsList: MutableList<Location> = mutableListOf<Location>()
        locationsMap.entries.forEach{
            locationsList.addAll(it.component2())
        }

        stateList.forEach {
            val foundLocation = if(it.isNotEmpty()) locationsList.find { el -> el.state == it } else null
            if(foundLocation != null){ foundLocations.add(foundLocation)}
        }
        return foundLocations
    }

    /**
     * Each internal id is looked up in deliveryUsers by userId, and ids with no matching user are
     * dropped. Every external address becomes an external Recipient without a lookup. Internal
     * recipients come first, each group in input order.
     */
    fun buildRecipients(internalRecipientsList: List<Long>, externalRecipientsList: List<String>, deliveryUsers: List<DeliveryUser>): MutableList<Recipient> {
        val recipients = mutableListOf<Recipient>()
        internalRecipientsList.forEach {
            val deliveryUser = deliveryUsers.find { record -> record.userId == it}
            if(deliveryUser != null) {
                val newRecipient = Recipient(
                    deliveryUser = deliveryUser
                )
                recipients.add(newRecipient)
            }
        }
        externalRecipientsList.forEach {
            val newRecipient = Recipient(
                isExternal = true, email = it
            )
            recipients.add(newRecipient)
        }
        return recipients
    }
}
