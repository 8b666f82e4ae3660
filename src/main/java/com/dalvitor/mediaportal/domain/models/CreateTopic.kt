package com.dalvitor.mediaportal.domain.models

/**
 * Every field is mutable and has a default, so an instance can start empty and be filled in step
 * by step. Multi-value selections are held as strings, not lists.
 */
data class CreateTopic(
    var topicType: Int = -7,
    var topicName: String = "",
    var topicVisibility: Int = 1,
    var keyword: String = "",
    var briefHeader: Int = 1,

    // Individual Briefs
    var selectedIndividualBriefs: String = "",

    // Media IDs
    var mediaTypes: String = "",

    // Shared Users
    var selectedSharedUsers: String = "",

    // Media Filter
    var mediaOutletType: Int = 0,
    var selectedMediaOutlet: String = "",

    // State Filter
    var stateIdList: String = "",

    // Contact Filter
    var contactFilterType: Int = 0,
    var selectedContacts: String = "",

    // Sentiments
    var selectedSentiments: String = "",

    // Topic Group
    var topicGroupId: Int = -1
)
