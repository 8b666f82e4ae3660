/*
 * Holds a single integer status value in a data class.
 */
package com.dalvitor.mediaportal.data.network.models.request

data class UpdateMobileMigrationStateRequest(
    var mobileTopicStatus: Int
)
