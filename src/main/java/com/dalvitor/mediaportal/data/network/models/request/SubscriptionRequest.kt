package com.dalvitor.mediaportal.data.network.models.request

import c9.c_2

/**
 * Only tokenID and active are required; the defaults describe an Android mobile device on flow
 * "feeds".
 */
class SubscriptionRequest(
    @c_2("token_id")
    val tokenID: String,
    @c_2("business_flow")
    val businessFlow: String = "feeds",
    @c_2("type")
    val type: String = "mobile",
    @c_2("subtype")
    val subType: String = "android",
    @c_2("active")
    val active: Boolean,
    @c_2("business_flow_id")
    val businessFlowId: String? = null
)
