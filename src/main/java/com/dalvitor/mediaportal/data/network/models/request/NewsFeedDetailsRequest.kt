/*
 * Holds news feed detail parameters and flattens them into a string map of query parameters.
 */
package com.dalvitor.mediaportal.data.network.models.request

import java.util.TimeZone

class NewsFeedDetailsRequest(private val mediaItemId:String,private val prospectId:String
                             ,private val isBrief: Boolean,private val providers: String,private  val subscribers:String){

    /**
     * Builds a new map on each call, and the boolean becomes the text true or false.
     */
    fun toQueryMap(): Map<String, String>{
        val map = hashMapOf<String,String>()

        map["media_item_id"] = mediaItemId
        map["prospect_id"] = prospectId
        map["is_brief"] = isBrief.toString()
        // The device timezone id is read at each call, not stored at construction.
        map["device_timezone"] = TimeZone.getDefault().id
        map["providers"] = providers
        map["subscribers"] = subscribers

        return map
    }
}
