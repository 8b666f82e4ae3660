/*
 * Carries a nullable download URL, and the nested Status enum holds no reference to it.
 */
package com.dalvitor.mediaportal.domain.models

data class ReportStatus(
        var downloadUrl: String? = null
){
        enum class Status {
                SUCCESS,
                FAILED
        }
}
