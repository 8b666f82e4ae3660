/*
 * Holds the brief_id_list JSON value as one unparsed string.
 */
package com.dalvitor.mediaportal.data.network.models

import com.google.gson.annotations.SerializedName

data class CoverageOptionResponse(@SerializedName("brief_id_list") val briefIds: String)
