/*
 * Groups an optional delivery user, an external flag and an email string.
 */
package com.dalvitor.mediaportal.domain.models

import com.dalvitor.mediaportal.data.network.models.DeliveryUser

data class Recipient(
    var deliveryUser: DeliveryUser? = null,
    var isExternal: Boolean = false,
    var email: String = ""
)
