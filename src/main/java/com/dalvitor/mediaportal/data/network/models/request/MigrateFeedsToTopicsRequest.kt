/*
 * Migration body with a migrate-all flag defaulting to false and optional saved search ids.
 */
package com.dalvitor.mediaportal.data.network.models.request

data class MigrateFeedsToTopicsRequest(var  migrateAllFeeds:Boolean = false, var  savedSearchIds: String? = null)
