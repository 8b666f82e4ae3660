/*
 * Holds editable notification settings for a topic: filter choices plus alert recipients.
 */
package com.dalvitor.mediaportal.domain.models

import com.dalvitor.mediaportal.data.network.models.Contact
import com.dalvitor.mediaportal.data.network.models.Location
import app.topics.TopicViewModel

/**
 * Because data class copy() is shallow, a copy still shares the same filters and alertDetails
 * objects and their mutable lists.
 */
data class TopicNotificationSettings(
    var filters: Filters,
    var alertDetails: AlertDetails = AlertDetails()
) {
    /**
     * Every field has a default, so Filters() starts with empty lists and FilterMode.NONE for
     * contacts and outlets.
     */
    data class Filters(
        var mediaTypes: MutableList<MediaType> = mutableListOf(),
        var sentiments: MutableList<Sentiment> = mutableListOf(),
        var contacts: MutableList<Contact> = mutableListOf(),
        var contactsType: TopicViewModel.FilterMode = TopicViewModel.FilterMode.NONE,
        var mediaOutlets: MutableList<MediaOutlet> = mutableListOf(),
        var mediaOutletsType: TopicViewModel.FilterMode = TopicViewModel.FilterMode.NONE,
        var locations: MutableList<Location> = mutableListOf()
    )

    /**
     * Defaults to an empty recipient list, which is why the outer settings need only filters.
     */
    data class AlertDetails(
        var recipients: MutableList<Recipient> = mutableListOf()
    )
}
