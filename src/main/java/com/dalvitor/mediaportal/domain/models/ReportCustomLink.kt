/*
 * Pairs two nullable strings, id and key, which are both null by default.
 */
package com.dalvitor.mediaportal.domain.models

data class ReportCustomLink(
        var id: String? = null,
        var key: String? = null
)
