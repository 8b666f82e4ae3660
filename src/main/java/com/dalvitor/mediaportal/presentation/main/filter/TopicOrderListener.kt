/*
 * Callback contract that reports a changed list of TopicOrderData and, separately, an applied one.
 */
package com.dalvitor.mediaportal.presentation.main.filter

import com.dalvitor.mediaportal.domain.models.TopicOrderData

interface TopicOrderListener {
    fun onTopicOrderChanged(topicOrders: List<TopicOrderData>)
    fun onTopicOrderApplied(topicOrders: List<TopicOrderData>)
}
