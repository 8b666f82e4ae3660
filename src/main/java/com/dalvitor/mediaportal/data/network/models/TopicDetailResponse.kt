/*
 * Wraps the topic payload under the JSON key data.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.Expose

data class TopicDetailResponse(
    @Expose val data: TopicDetailsData
)
