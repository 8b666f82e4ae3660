/*
 * Gson-mapped request body for a PDF export, shaped like ExportEmailRequest but with its own JSON
 * keys mixing camelCase and snake_case, so keys must be matched one by one rather than copied
 * across. Constructor arguments give prospect ids, manual order, user, title, summary and
 * subscriptions; body properties fix the rest.
 */
package com.dalvitor.mediaportal.data.network.models.request

import com.google.gson.annotations.SerializedName

import com.dalvitor.mediaportal.data.network.models.Provider

/**
 * Class for PDF request that contains export details
 */
class ExportPDFRequest(
    @SerializedName("prospect_ids") val prospectList: String,
    @SerializedName("manual_ordered_prospect_ids") val manualOrderProspectIds : String,

    @SerializedName("userId") val userid: String?,
    @SerializedName("title") val title: String? = "Acme App Report",
    @SerializedName("summary") val summary: String? = "",
    @SerializedName("subscriptions") val subscribers: List<Provider>?
) {
    // General details
    @SerializedName("includeThumbnailLogo") val includeThumbnailLogo: String = "true"
    @SerializedName("include_item_notes") val includeItemNoted: String = "true"
    @SerializedName("include_original_printArticles") val includeOriginalPrintArticles: String = "true"

    /**
     * type is an Int, so it serializes as a JSON number, unlike the string flags around it.
     */
    @SerializedName("type") val type: Int = 10
    /**
     * Only groupby, sortasc and sortby are var; every other body value is fixed at construction.
     */
    @SerializedName("groupBy") var groupby: String = "None"
    @SerializedName("groupAsc") val groupasc: String = "true"
    @SerializedName("sortAsc") var sortasc: String = "true"
    @SerializedName("sortBy") var sortby: String = "Manual"

    @SerializedName("include_full_text") val includefulltext: String = "false"

    @SerializedName("include_outlet_contact") val incloutletcontact: String = "false"

    @SerializedName("recipient_list") val recipientList: String = ""
    @SerializedName("include_streamlinks") val includeStreamLinks: String = "true"
    @SerializedName("include_detail_syndicates") val includeDetailSyndicates: String = "false"
}
