/*
 * Holds a keyword check result that defaults to invalid, with an empty message and empty fields.
 */
package com.dalvitor.mediaportal.data.network.models

data class ValidateKeywordContent(
    val valid: Boolean = false,
    val message: String = "",
    val fields: String = "",
)
