/*
 * Envelope whose data list holds Brief domain objects, matched by property name.
 */
package com.dalvitor.mediaportal.data.network.models

import com.dalvitor.mediaportal.domain.models.Brief

data class BriefResponse(
    val data: List<Brief>
)
