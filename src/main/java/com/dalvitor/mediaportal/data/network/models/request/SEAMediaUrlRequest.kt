package com.dalvitor.mediaportal.data.network.models.request

import c9.c_2

/**
 * mediaItemId is an Int here, while prospectId and summaryId stay strings.
 */
class SEAMediaUrlRequest(@c_2("media_item_id") val mediaItemId:Int,
                         @c_2("prospect_id") val prospectId:String,
                         @c_2("summary_id") val summaryId:String,
                         @c_2("media_type") val mediaType:String,
                         @c_2("stream_type") val streamType: String)
