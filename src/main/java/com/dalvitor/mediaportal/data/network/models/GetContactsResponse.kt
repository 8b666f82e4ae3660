/*
 * Gson model for a contacts reply: a success flag plus data holding Contact values and an optional
 * searchAfter string.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class GetContactsResponse(

    @SerializedName("success")
    val success:Boolean,

    @SerializedName("data")
    val data : GetContactsResponseData
){

    /**
     * searchAfter is nullable, so it is null when the key is absent.
     */
    data class GetContactsResponseData(
        @SerializedName("values")
        val values : List<Contact>,

        @SerializedName("searchAfter")
        val searchAfter : String?
    )
}
