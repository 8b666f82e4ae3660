/*
 * Counts coverage items in total and per media type, all defaulting to zero.
 */
package com.dalvitor.mediaportal.domain.models

data class CoverageFolder(
    val totalItem: Int = 0,
    val totalPrint: Int = 0,
    val totalBroadcast: Int = 0,
    val totalOnline: Int = 0,
    val totalSocial: Int = 0
)
