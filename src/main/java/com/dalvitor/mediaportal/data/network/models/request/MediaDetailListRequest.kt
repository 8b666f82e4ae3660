package com.dalvitor.mediaportal.data.network.models.request

import c9.c_2

import com.dalvitor.mediaportal.data.network.models.Provider

/**
 * Both id fields are single strings, not lists; isUniqueSummary defaults to false and subscribers
 * may be null.
 */
class MediaDetailListRequest(@c_2("media_item_ids") val mediaItemId:String,
                             @c_2("prospect_ids") val prospectId:String,
                             @c_2("is_unique_summary") val isUniqueSummary:Boolean = false,
                             @c_2("subscriptions") val subscribers: List<Provider>?)
