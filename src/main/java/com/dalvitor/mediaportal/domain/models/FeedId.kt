package com.dalvitor.mediaportal.domain.models

/**
 * Holds one mutable savedSearchID, and data-class equality compares only that value.
 */
data class FeedId (
    var savedSearchID: String = ""
)
