package com.dalvitor.mediaportal.domain.models

import app.util.nowDate
import app.util.nowMillis
import java.util.Date

data class Report(

        var mediaItemId: String = "",

        var prospectId: String = "",

        var title: String = "",

        var isCopyrightRestricted: Int? = 0,

        var topicId: Int? = 0
){
    /**
     * Body properties sit outside equals, hashCode and copy; only the five constructor fields
     * decide equality.
     */
    var id: Int = 0
    var dateCreated : Date? =  nowDate()
    var milliSecondsCreate: Long? = nowMillis()
}
