/*
 * Builds a TopicCreateRequest from a CreateTopic whose selections arrive as JSON strings. The
 * single map method decodes each non-empty JSON list with Gson and reduces it to id strings or
 * share details. It then passes these positionally into the request, alongside fields copied
 * straight from the source. Each section keeps its own local result, which defaults to an empty
 * string or an empty list, so a blank selection leaves its request field empty instead of being
 * decoded.
 */
package app.mapper

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.dalvitor.mediaportal.data.network.models.Contact
import com.dalvitor.mediaportal.data.network.models.DeliveryUser
import com.dalvitor.mediaportal.data.network.models.DeliveryUserPermission
import com.dalvitor.mediaportal.data.network.models.Location
import com.dalvitor.mediaportal.data.network.models.request.TopicCreateRequest
import com.dalvitor.mediaportal.domain.models.CreateTopic
import com.dalvitor.mediaportal.domain.models.MediaOutlet
import com.dalvitor.mediaportal.domain.models.Sentiment
import com.dalvitor.mediaportal.domain.models.TopicType
import mapper.Mapper
import javax.inject.Inject

class CreateTopicRequestMapper @Inject constructor() :
    Mapper<CreateTopic, TopicCreateRequest>() {

    override fun map(from: CreateTopic): TopicCreateRequest {
        //convert DeliveryUser to TopicShareDetail
        val shareDetailList = mutableListOf<TopicCreateRequest.TopicShareDetail>()
        // Share details are built only when topicVisibility is not 1. Visibility 1 is also what
        // sets the request's boolean flag to true, so such a topic carries an empty share list
        // even if users were selected.
        if (from.topicVisibility != 1 && from.selectedSharedUsers.isNotEmpty()) {
            // The anonymous TypeToken subclass keeps the generic ArrayList<DeliveryUser> type at
            // runtime, so Gson builds the elements as DeliveryUser objects instead of untyped
            // maps.
            val type = object : TypeToken<ArrayList<DeliveryUser>>() {}.type
            val deliveryUsers = GsonBuilder().create().fromJson<ArrayList<DeliveryUser>>(from.selectedSharedUsers, type)

            for (shareUser in deliveryUsers) {
                // userId is converted with toInt, so a non-numeric id throws
                // NumberFormatException. The second argument is true only when permission equals
                // the ADMIN title exactly, case included.
                shareDetailList.add(TopicCreateRequest.TopicShareDetail(
                    shareUser.userId.toInt(),
                    shareUser.permission.equals(DeliveryUserPermission.ADMIN.title)
                ))
            }

        }

        //convert MediaOutlet to MediaOutletIdCollection & MediaNotIncluded
        var mediaOutletIdCollection = ArrayList<String>()
        var mediaOutletIdCollectionStr = ""
        var mediaNotIncludeStr = ""
        if (from.selectedMediaOutlet.isNotEmpty()) {
            val type = object : TypeToken<ArrayList<MediaOutlet>>() {}.type
            val mediaOutletList = GsonBuilder().create().fromJson<ArrayList<MediaOutlet>>(from.selectedMediaOutlet, type)

            // mediaOutletType 1 fills the selected-outlet string and 2 fills the not-included
            // string; any other value leaves both empty even when outlets were chosen.
            when(from.mediaOutletType) {
                //Selected
                1 -> {
                    for (outlet in mediaOutletList) {
                        mediaOutletIdCollectionStr += "${outlet.id},"
                    }

                    // Drops the comma the loop leaves after the last id, so ids 4 and 9 give
                    // "4,9," and then "4,9". An empty decoded list leaves the string empty and
                    // nothing is dropped.
                    if (mediaOutletIdCollectionStr.isNotEmpty() && mediaOutletIdCollectionStr.endsWith(",")) {
                        mediaOutletIdCollectionStr = mediaOutletIdCollectionStr.dropLast(1)
                    }
                }
                //NotIncluded
                2 -> {
                    for (outlet in mediaOutletList) {
                        mediaNotIncludeStr += "${outlet.id},"
                    }
                    if (mediaNotIncludeStr.isNotEmpty() && mediaNotIncludeStr.endsWith(",")) {
                        mediaNotIncludeStr = mediaNotIncludeStr.dropLast(1)
                    }
                }
            }
        }

        //convert Contacts to Individuals & ContactsNotIncluded
        var individuals = ArrayList<String>()
        var individualsStr = ""
        var contactsNotIncludedStr = ""

        if (from.selectedContacts.isNotEmpty()) {
            val type = object : TypeToken<ArrayList<Contact>>() {}.type
            val contacts = GsonBuilder().create().fromJson<ArrayList<Contact>>(from.selectedContacts, type)
            // Contact ids are joined and trimmed once here and then routed by filter type below,
            // whereas outlet ids are joined separately inside each branch.
            var ids = ""
            for (contact in contacts) {
                val contactId = "${contact.id},"
                ids += contactId
            }
            if (ids.isNotEmpty() && ids.endsWith(",")) {
                ids = ids.dropLast(1)
            }

            // Only contactFilterType 2 marks contacts as not included; every other value puts the
            // same ids into the individuals string.
            when(from.contactFilterType) {
                //NotIncluded
                2 -> {
                    contactsNotIncludedStr = ids
                }
                //Selected
                else -> {
                    individualsStr = ids
                }
            }
        }

        //convert states
        var stateCollectionStr = ""
        // State ids are taken from the stateId of each decoded Location, each one followed by a
        // comma.
        if (from.stateIdList.isNotEmpty()) {
            var stateCollection  = ArrayList<String>()
            val type = object : TypeToken<ArrayList<Location>>() {}.type
            val listState = GsonBuilder().create().fromJson<ArrayList<Location>>(from.stateIdList, type)

            for (state in listState) {
                val stateId = "${state.stateId},"
                stateCollectionStr += stateId
            }
        }

        var sentiments = ""
        // Sentiments are sent by their apiValue, each one followed by a comma, and are skipped
        // entirely when the JSON string is empty.
        if (from.selectedSentiments.isNotEmpty()) {
            var sentimentCollection = ArrayList<String>()
            val type = object : TypeToken<ArrayList<Sentiment>>() {}.type
            val selectedSentiments = GsonBuilder().create().fromJson<ArrayList<Sentiment>>(from.selectedSentiments, type)

            for (sentiment in selectedSentiments) {
                sentiments += "${sentiment.apiValue},"
            }
        }


        // The arguments are positional, so their order must match the TopicCreateRequest
        // constructor. The topic type is always TopicType.TOPICS, and the boolean is true only for
        // visibility 1.
        return TopicCreateRequest(
            from.topicName,
            from.keyword,
            TopicType.TOPICS.topicTypeId,
            from.topicVisibility == 1,
            from.selectedIndividualBriefs,
            from.mediaTypes,
            stateCollectionStr,
            sentiments,
            mediaOutletIdCollectionStr,
            contactsNotIncludedStr,
            "",
            mediaNotIncludeStr,
            individualsStr,
            shareDetailList,
            from.topicGroupId
        )
    }
}
