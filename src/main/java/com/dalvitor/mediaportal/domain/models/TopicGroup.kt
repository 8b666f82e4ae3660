/*
 * Topic group value with an id and name; NO_GROUP_ID gives the constant -1 under a shared name.
 */
package com.dalvitor.mediaportal.domain.models

data class TopicGroup(
    val id: Int,
    val name: String
) {
    companion object {
        const val NO_GROUP_ID = -1
    }
}
