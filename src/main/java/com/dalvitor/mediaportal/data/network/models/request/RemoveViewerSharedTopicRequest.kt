/*
 * Topic update body whose action key defaults to the string update.
 */
package com.dalvitor.mediaportal.data.network.models.request

import com.google.gson.annotations.SerializedName

class RemoveViewerSharedTopicRequest(@SerializedName("topicId") val topicId: Int, @SerializedName("action") val action:String = "update")
