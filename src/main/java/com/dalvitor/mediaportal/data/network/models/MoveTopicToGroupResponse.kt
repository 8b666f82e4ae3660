/*
 * Carries a success flag for moving a topic to a group, false by default.
 */
package com.dalvitor.mediaportal.data.network.models

data class MoveTopicToGroupResponse(val success: Boolean = false)
