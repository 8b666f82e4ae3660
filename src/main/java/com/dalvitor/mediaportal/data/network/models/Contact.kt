/*
 * Mutable contact record whose fields all match JSON keys of the same name; the three name fields
 * may be null.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class Contact(
    var contactId: String,
    var id: Int,
    @SerializedName("commentatorName")
    var commentatorName: String?,
    @SerializedName("contactName")
    var contactName: String?,
    var name: String?

)
