/*
 * Carries the interviewee name Gson reads from JSON, which may be null.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class IntervieweeResponse(
    @SerializedName("interviewee")
    val interviewee: String?
)
