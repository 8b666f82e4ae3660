/*
 * Holds a report's identifier as a nullable string, defaulting to null.
 */
package com.dalvitor.mediaportal.domain.models

data class CreatedReport(
    var reportId: String? = null
)
