/*
 * Request body for saving report data, nesting the report contents in Data alongside
 * ReportSettings and an output flag.
 */
package com.dalvitor.mediaportal.data.network.models.request

import com.dalvitor.mediaportal.domain.models.ReportData
import com.dalvitor.mediaportal.domain.models.ReportSettings


data class SaveReportDataRequest(var data: Data=Data(),
                                 var settings: ReportSettings =ReportSettings(),
                                 val isForOutput: Boolean=false){
    /**
     * Every field has a default, so Data() yields an empty report whose sections list is new for
     * each instance.
     */
    data class Data(val reportInstanceId: String="",
                    val totalReportItems: Int?=null,
                    val reportSummary: Any? = null,
                    val reportHtmlSummary: String="",
                    val sections: MutableList<ReportData.Section?>? = mutableListOf()
                    )

}
