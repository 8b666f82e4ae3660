/*
 * Groups a brief's id, parent id, display name and textOnly value.
 */
package com.dalvitor.mediaportal.domain.models

data class Brief(
    val briefId: Int,
    val parentId: Int,
    val displayName: String,
    val textOnly: String,
)
