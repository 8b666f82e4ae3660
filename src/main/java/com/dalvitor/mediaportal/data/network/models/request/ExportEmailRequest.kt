/*
 * Gson-mapped request body for emailing an export: constructor arguments supply the prospect list,
 * user, title, summary and subscriptions, while body properties fix the layout, grouping, sorting
 * and which fields appear. Every property carries a @SerializedName key, so renaming a Kotlin
 * property does not change the JSON; only the var properties can be adjusted after construction.
 */
package com.dalvitor.mediaportal.data.network.models.request

import com.google.gson.annotations.SerializedName

import com.dalvitor.mediaportal.data.network.models.Provider

/**
 * Class for Email request that contains email details
 */
class ExportEmailRequest(
    @SerializedName("prospectlist") val prospectList: String,
    @SerializedName("userid") val userid: String?,
    @SerializedName("title") var title: String? = "Mediaportal Report",
    @SerializedName("summary") var summary: String? = "",
    @SerializedName("subscriptions") val subscribers: List<Provider>?
) {
    // General details
    @SerializedName("coverage") val coverage: String = "11"
    /**
     * groupby, sortby and sortasc are var so a caller can change grouping and sorting before
     * sending; groupasc stays fixed at "true".
     */
    @SerializedName("groupby") var groupby: String = "None"

    @SerializedName("groupasc") val groupasc: String = "true"

    @SerializedName("sortby") var sortby: String = "Manual"

    @SerializedName("sortasc") var sortasc: String = "true"

    // Settings
    @SerializedName("inclthumbnails") var inclthumbnails: Boolean = false

    /**
     * Most flags here are Strings holding "true" or "false", so Gson writes them as JSON strings;
     * inclthumbnails and includesyndication are Boolean and go out as JSON booleans.
     */
    @SerializedName("inclduplicates") val inclduplicates: String = "true"

    @SerializedName("inclfulltext") val inclfulltext: String = "false"

    @SerializedName("incloutletcontact") val incloutletcontact: String = "false"

    /**
     * includesyndication is a val, so every email request sends it as true.
     */
    @SerializedName("includesyndication") val includesyndication: Boolean = true

    @SerializedName("inclnotes") val inclnotes: String = "true"

    @SerializedName("inclprintarticles") val inclprintarticles: String = "false"

    @SerializedName("showarticletypes") val showarticletypes: String = "true"

    @SerializedName("showasr") val showasr: String = "true"

    @SerializedName("showauthorcompere") val showauthorcompere: String = "true"

    @SerializedName("showaudience") val showaudience: String = "true"

    @SerializedName("showclassification") val showclassification: String = "true"

    @SerializedName("showcontainphoto") val showcontainphoto: String = "true"

    @SerializedName("showcountry") val showcountry: String = "true"

    @SerializedName("showfoldername") val showfoldername: String = "false"

    @SerializedName("showkeywordhighlight") val showkeywordhighlight: String = "true"

    @SerializedName("showkeywordlist") val showkeywordlist: String = "true"

    @SerializedName("showlocation") val showlocation: String = "true"

    @SerializedName("showmarket") val showmarket: String = "true"

    @SerializedName("showpagenumber") val showpagenumber: String = "true"

    @SerializedName("showsectionprogram") val showsectionprogram: String = "true"

    @SerializedName("showsizeduration") val showsizeduration: String = "true"

    @SerializedName("showwordcount") val showwordcount: String = "true"
}
