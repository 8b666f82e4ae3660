/*
 * Mutable rename body whose two fields are nullable and default to null.
 */
package com.dalvitor.mediaportal.data.network.models.request

data class RenameGroupRequest (var groupName: String?=null,
                               var topicGroupId : Int?= null)
