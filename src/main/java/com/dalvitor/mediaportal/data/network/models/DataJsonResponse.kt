/*
 * Models a nested response: params carry an email template and token id, while payload carries
 * report data plus user and notification details.
 */
package com.dalvitor.mediaportal.data.network.models

import com.dalvitor.mediaportal.domain.models.ReportData

/**
 * Every property is nullable but defaulted, so DataJsonResponse() builds empty strings, zeros and
 * empty nested objects; explicit nulls remain possible.
 */
data class DataJsonResponse(
    val params: Params? = Params(),
    val payload: Payload? = Payload()
) {
    data class Params(
        val template: Template? = Template(),
        val token_id: String? = ""
    ) {
        data class Template(
            val compiled_email_body: String? = "",
            val email_subject: String? = "",
            val mjml_email_body: String? = ""
        )
    }

    data class Payload(
        val customer_number: String? = "",
        val data: ReportData? = ReportData(),
        val notification_id: String? = "",
        val title: String? = "",
        val user_country_id: Int? = 0,
        val user_id: Int? = 0,
        val user_timezone: String? = ""
    )
}
