/*
 * Holds a success flag plus each renamed group's name and topic group ID.
 */
package com.dalvitor.mediaportal.data.network.models

data class RenameGroupResponse(

    var `data`: List<Data>? = null,

    var success: Boolean? = null

) {

    data class Data(

        var groupName: String? = null,

        var topicGroupId: Int? = null

    )
}
