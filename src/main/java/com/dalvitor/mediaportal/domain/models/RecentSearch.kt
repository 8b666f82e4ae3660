package com.dalvitor.mediaportal.domain.models

import app.util.nowDate
import app.util.nowMillis
import java.util.Date

data class RecentSearch(
        var searchText: String = ""
){
    /**
     * Only searchText counts in equals and hashCode, so the id and creation times are ignored.
     */
    var id: Int = 0
    var dateCreated : Date? =  nowDate()
    var milliSecondsCreate: Long? = nowMillis()
}
