/*
 * Wraps one searchText string as the whole request body.
 */
package com.dalvitor.mediaportal.data.network.models.request

data class ValidateKeywordRequest(val searchText: String)
