package com.dalvitor.mediaportal.domain.models

import java.util.Date

/**
 * Model class for api token.
 */
data class Token(val token: String, val expireDate: Date)
