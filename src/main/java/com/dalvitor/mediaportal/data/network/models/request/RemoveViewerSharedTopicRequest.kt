package com.dalvitor.mediaportal.data.network.models.request

import c9.c_2

/**
 * action defaults to "update" when only topicId is given.
 */
class RemoveViewerSharedTopicRequest(@c_2("topicId") val topicId: Int, @c_2("action") val action:String = "update")
