/*
 * Wraps a single nullable string that stays null until a caller assigns it.
 */
package com.dalvitor.mediaportal.domain.models

data class PreviousActivity (

        var previousActivity:String? = null
)
