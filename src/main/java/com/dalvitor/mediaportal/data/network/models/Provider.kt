package com.dalvitor.mediaportal.data.network.models

import c9.c_2

/**
 * Both values are non-null Strings under c_2 keys matching their names.
 */
data class Provider (
    @c_2("provider")
    val provider : String,
    @c_2("subscriberId")
    val subscriberId : String
)
