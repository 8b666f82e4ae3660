/*
 * Holds one topic feed query as a data class with Gson annotations: a date window, paging, sort
 * order, filters and subscription providers. Two fields get JSON keys different from their
 * property names: subscribers is written as subscriptions and searchAfter as __search_after.
 */
package com.dalvitor.mediaportal.data.network.models.request

import com.google.gson.annotations.SerializedName
import com.dalvitor.mediaportal.data.network.models.Provider
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.presentation.main.search.sort.SortOption

/**
 * Only fromDate, toDate, pageSize and subscribers have no defaults, so callers must pass them.
 * sortBy and the author, sentiment, source and state lists are var, so they can be changed after
 * the request is built.
 */
data class TopicFeedsRequest(
    val fromDate: String,
    val toDate: String,
    val from: Int? = null,
    val pageSize: Int,
    val viewType: String = "tableView",
    val order: Boolean = false,
    var sortBy: String = SortOption.DATE.getRequestValue(true),
    val dateType: String = "published",
    val topics: List<Topic>? = null,
    val mediaTypeIdList: String? = "",
    val showSyndicates: Boolean? = false,
    val topicIds: String? = "",
    val includeFields: String? = "sentimentScore",
    val applyContentRight: Boolean = true,
    @SerializedName("subscriptions") val subscribers: List<Provider>?,
    @SerializedName("__search_after") val searchAfter: String? = "",
    val searchText:String?=null,
    val offBriefSearch:Boolean?=null,
    var authorIdList:String?=null,
    var sentimentTypes:String? = null,
    var sourceIdList:String? = null,
    var stateTextList:String?= null
)
