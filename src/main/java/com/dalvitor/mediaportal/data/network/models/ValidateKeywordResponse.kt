/*
 * Response wrapper with a success flag defaulting to false and nullable data.
 */
package com.dalvitor.mediaportal.data.network.models

data class ValidateKeywordResponse(
    val success: Boolean = false,
    val data: ValidateKeywordContent?
)
