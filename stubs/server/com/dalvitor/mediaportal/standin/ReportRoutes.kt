// Stand-in for the app's server (test code in stubs/server): reports with their items, data, settings, links,
// outputs and e-mails; PDF exports of media items.
package com.dalvitor.mediaportal.standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Instant
import java.util.UUID

private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

internal fun StandInServer.reportRoutes() {
    on("GET", A, "v1.0/reports/paginated-reports-list") { c ->
        when (c.need("reportType")) {
            "template" -> c.state.templates.map { template(it) }.drop(c.q("offset")?.toIntOrNull() ?: 0).take(c.q("page_size")?.toIntOrNull() ?: 999)
            else -> myReports(c).filter { it.bool("isManual") }.let { list ->
                val sorted = if (c.q("sort") == "title") list.sortedBy { it.str("reportTitle")!!.lowercase() } else list.sortedBy { it.str("_modified") }
                if (c.q("order") == "1" && c.q("sort") != "title") sorted.reversed() else sorted
            }.map { it.public() }
        }
    }
    on("GET", A, "v1.0/reports/reports-list-with-instances") { c -> myReports(c).map { it.public() } }
    on("GET", A, "v1.0/reports/report-template-details-by-id") { c ->
        template(c.state.templates.firstOrNull { it.str("reportId") == c.need("reportId") } ?: fail(404, "ERR0404", "Template not found"))
    }
    on("POST", A, "v1.0/reports/upsert-report") { c ->
        val body = c.obj
        if (body.str("reportTitle").isNullOrBlank()) fail(400, "ERR0400", "Please enter a report title")
        val r = body.int("reportId")?.let { myReport(c, it) } ?: c.state.reportDefaults(obj("reportId" to c.state.nextId(),
            "userId" to c.uid.toInt(), "customerNumber" to c.me.str("customerNumber"), "deliverySetId" to c.me.int("deliverySetId"))).also {
            c.state.reports[it.int("reportId")!!] = it
        }
        body.entrySet().filter { (k, v) -> k !in setOf("reportId", "userId", "currentInstance", "lastModifiedTime", "uri", "file") && !v.isJsonNull && !k.startsWith("_") }
            .forEach { (k, v) -> r.add(k, v) }
        touch(r)
        obj("reportId" to r.int("reportId"), "reportInstanceId" to instance(r))
    }
    on("DELETE", A, "v1.0/reports/report-details") { c -> c.state.reports.remove(myReport(c, c.need("reportId").toInt()).int("reportId")); Unit }
    on("POST", A, "v1.0/reports/save-report-items") { c ->
        val items = c.obj.objects("mediaItems").map { m ->
            c.state.item(m.str("mediaItemId")!!.toLong()) ?: fail(404, "ERR0404", "Media item ${m.str("mediaItemId")} not found")
            obj("mediaItemId" to m.int("mediaItemId"), "topicId" to m.int("topicId"))
        }
        c.obj.objects("reports").forEach { ref ->
            val r = myReport(c, ref.int("reportId"), ref.str("reportInstanceId"))
            val sections = r.objects("_sections").toMutableList()
            val name = ref.str("sectionId") ?: "New Section"
            val section = sections.firstOrNull { it.str("sectionId") == name || it.str("sectionName") == name }
                ?: obj("sectionId" to "s-${c.state.nextId()}", "sectionName" to name, "items" to JsonArray()).also { sections += it }
            if (ref.bool("clearAll")) section.add("items", JsonArray())
            val held = section.objects("items")
            val added = items.filter { i -> r.bool("allowRepeatedItems") || sections.none { s -> s.objects("items").any { it.int("mediaItemId") == i.int("mediaItemId") } } }
            section.add("items", tree(held + added))
            r.add("_sections", tree(sections))
            r.getAsJsonObject("currentInstance").addProperty("newItems", (r.getAsJsonObject("currentInstance").int("newItems") ?: 0) + added.size)
            touch(r)
        }
    }
    on("GET", A, "v1.0/reports/get-report-data-url") { c ->
        val r = myReport(c, c.need("reportId").toInt(), c.need("reportInstanceId"))
        obj("data" to link(A, "report-data/${r.int("reportId")}/${instance(r)}.json?token=${key(r)}"), "settings" to settings(r))
    }
    on("GET", A, "report-data/{reportId}/{file}", auth = false) { c ->
        val r = c.state.reports[c.params["reportId"]!!.toInt()]?.takeIf { "${instance(it)}.json" == c.params["file"] && c.q("token") == key(it) }
            ?: fail(404, "ERR0404", "Report data not found")
        val owner = c.state.users.firstOrNull { it.str("userId") == r.str("userId") }
        obj("params" to obj("template" to obj("compiled_email_body" to "", "email_subject" to r.str("reportTitle"), "mjml_email_body" to ""),
            "token_id" to key(r)),
            "payload" to obj("customer_number" to r.str("customerNumber"), "data" to reportData(c, r), "notification_id" to instance(r),
                "title" to r.str("reportTitle"), "user_country_id" to owner?.int("countryID"), "user_id" to r.int("userId"),
                "user_timezone" to owner?.str("timeZone")))
    }
    on("POST", A, "v1.0/reports/save-report-data") { c ->
        val data = c.obj.getAsJsonObject("data") ?: fail(400, "ERR0400", "data is required")
        val r = myReports(c).firstOrNull { instance(it) == data.str("reportInstanceId") } ?: fail(404, "ERR0404", "Report instance not found")
        val topicOf = r.objects("_sections").flatMap { it.objects("items") }.associate { it.int("mediaItemId") to it.int("topicId") }
        (data.get("sections") as? JsonArray)?.let { list ->
            r.add("_sections", tree(list.mapNotNull { it as? JsonObject }.map { s ->
                obj("sectionId" to s.str("sectionId"), "sectionName" to s.str("sectionName"), "summary" to s.str("summary"),
                    "htmlSummary" to s.str("htmlSummary"), "items" to (s.get("mediaItemIds") as? JsonArray)?.toList().orEmpty()
                        .map { obj("mediaItemId" to it.asInt, "topicId" to (topicOf[it.asInt] ?: 0)) })
            }))
        }
        r.add("_summary", tree(data.get("reportSummary")?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }))
        r.addProperty("_htmlSummary", data.str("reportHtmlSummary").orEmpty())
        c.obj.getAsJsonObject("settings")?.let { r.add("_settings", it) }
        touch(r)
        obj("lastModifiedTime" to r.str("lastModifiedTime"), "reportId" to r.int("reportId"), "reportInstanceId" to instance(r),
            "s3File" to link(A, "report-output/${instance(r)}.html"), "successResp" to "Report data saved")
    }
    on("POST", A, "v1.0/reports/send-report-email") { c ->
        val r = myReport(c, c.obj.int("reportId"), c.obj.str("reportInstanceId"))
        val s = settings(r)
        val recipients = (s.getAsJsonArray("internalRecipients").map { id ->
            (c.state.users + c.state.colleagues).firstOrNull { it.str("userId") == id.asString }?.str("email") ?: id.asString
        } + s.str("mailingRecipients").orEmpty().split(',', ';').map { it.trim() }.filter { it.isNotEmpty() } +
            (if (s.bool("sendToSelf")) listOf(c.me.str("email")!!) else emptyList())).distinct()
        if (recipients.isEmpty()) fail(400, "ERR0400", "The report has no recipients")
        c.state.sentEmails += obj("kind" to "report", "reportId" to r.int("reportId"), "reportInstanceId" to instance(r),
            "s3File" to c.obj.str("s3File"), "to" to recipients, "subject" to r.str("reportTitle"))
        r.getAsJsonObject("currentInstance").addProperty("statusName", c.obj.str("statusDescription") ?: "processed")
        touch(r)
    }
    on("GET", A, "v1.0/reports/get-report-link") { c ->
        val r = myReport(c, c.need("reportId").toInt(), c.need("reportInstanceId"))
        if (c.q("type") == "custom") obj("id" to instance(r), "key" to key(r))
        else mapOf("id" to instance(r), "reportId" to r.str("reportId"), "key" to key(r),
            "url" to link(A, "report-preview/${r.int("reportId")}/${instance(r)}?key=${key(r)}"))
    }
    on("GET", A, "report-preview/{reportId}/{instance}", auth = false) { c ->
        val r = c.state.reports[c.params["reportId"]!!.toInt()]?.takeIf { instance(it) == c.params["instance"] && key(it) == c.q("key") }
            ?: fail(404, "ERR0404", "Report preview not found")
        reportFile(c, r, "html")
    }
    on("POST", A, "v1.0/reports/create-report") { c ->
        val o = c.obj.getAsJsonObject("reportOption") ?: fail(400, "ERR0400", "reportOption is required")
        val r = myReport(c, o.int("reportId"), o.str("reportInstanceId"))
        val format = o.str("format").orEmpty()
        if (format !in setOf("pdf", "html")) fail(400, "ERR0400", "Unknown report format $format")
        if (o.str("linkType") == "preview" && o.str("key") != key(r)) fail(400, "ERR0400", "The preview key does not match the report")
        val id = "out-${c.state.nextId()}"
        c.state.outputs[id] = obj("reportId" to r.int("reportId"), "reportInstanceId" to instance(r), "format" to format, "polls" to 0)
        obj("reportId" to id)
    }
    on("GET", A, "v1.0/reports/get-report-output-status/{id}") { c ->
        val out = c.state.outputs[c.params["id"]] ?: fail(404, "ERR0404", "Report output not found")
        out.addProperty("polls", out.int("polls")!! + 1)
        if (out.int("polls")!! < 2) obj("downloadUrl" to null, "result" to null, "status" to "processing")
        else obj("downloadUrl" to link(A, "report-output/${c.params["id"]}.${out.str("format")}"), "result" to "success", "status" to "completed")
    }
    on("GET", A, "report-output/{file}", auth = false) { c ->
        val name = c.params["file"]!!.substringBeforeLast('.')
        val r = c.state.outputs[name]?.let { c.state.reports[it.int("reportId")] }
            ?: c.state.reports.values.firstOrNull { instance(it) == name } ?: fail(404, "ERR0404", "Report output not found")
        reportFile(c, r, c.params["file"]!!.substringAfterLast('.'))
    }

    // e-mails and PDF exports of media items
    on("POST", W, "V1.0/util/send-email") { c ->
        val to = c.obj.str("emails").orEmpty().split(',', ';').map { it.trim() }.filter { it.isNotEmpty() }
        if (to.isEmpty() || to.any { !EMAIL.matches(it) }) fail(400, "ERR0400", "Please enter valid e-mail addresses")
        c.state.sentEmails += obj("kind" to "email", "to" to to, "subject" to c.obj.str("subject"), "message" to c.obj.str("message"))
        obj("status" to "success", "message" to "E-mail sent to ${to.size} recipients")
    }
    on("POST", W, "V1.0/monitor/report-requests") { c ->
        val items = exportItems(c, c.obj.str("prospect_ids"))
        if (items.isEmpty()) fail(400, "ERR0400", "No media items to export")
        val id = c.state.nextId().toLong()
        c.state.exports[id] = obj("request_id" to id, "title" to c.obj.str("title"), "summary" to c.obj.str("summary"),
            "prospect_ids" to c.obj.str("prospect_ids"), "sortBy" to c.obj.str("sortBy"), "sortAsc" to c.obj.str("sortAsc"), "polls" to 0)
        obj("status" to "InProgress", "request_id" to id)
    }
    on("GET", W, "V1.0/monitor/report-requests") { c ->
        val e = c.state.exports[c.need("requestId").toLong()] ?: fail(404, "ERR0404", "Export request not found")
        e.addProperty("polls", e.int("polls")!! + 1)
        if (e.int("polls")!! < 2) obj("status" to "InProgress", "file_name" to "")
        else obj("status" to "Completed", "file_name" to link(W, "exports/${e.str("request_id")}.pdf"))
    }
    on("GET", W, "exports/{file}", auth = false) { c ->
        val e = c.state.exports[c.params["file"]!!.substringBefore('.').toLongOrNull() ?: -1] ?: fail(404, "ERR0404", "Export not found")
        val items = sortItems(exportItems(c, e.str("prospect_ids")), e.str("sortBy").takeIf { it != "Manual" }, e.str("sortAsc") == "true")
        pdf(e.str("title") ?: "Report", listOf(e.str("summary").orEmpty()) + items.map { "${it.headline} - ${it.outlet}, ${iso(it.time)}" })
    }
}

private fun myReports(c: Call) = c.state.reports.values.filter { it.str("userId") == c.uid }

private fun myReport(c: Call, id: Int?, instance: String? = null): JsonObject {
    val r = myReports(c).firstOrNull { it.int("reportId") == id } ?: fail(404, "ERR0404", "Report $id not found")
    if (instance != null && instance != instance(r)) fail(400, "ERR0400", "Report instance $instance is not the current one")
    return r
}

private fun instance(r: JsonObject) = r.getAsJsonObject("currentInstance").str("instanceId")!!

private fun key(r: JsonObject) = r.str("_key") ?: UUID.randomUUID().toString().replace("-", "").also { r.addProperty("_key", it) }

/** Recomputes the instance totals and the modification times after a change. */
internal fun touch(r: JsonObject) {
    val now = Instant.now()
    val sections = r.objects("_sections")
    val inst = r.getAsJsonObject("currentInstance")
    inst.addProperty("totalItems", sections.sumOf { it.objects("items").size })
    inst.add("sections", tree(sections.map { obj("sectionId" to it.str("sectionId"), "sectionName" to it.str("sectionName"), "totalItems" to it.objects("items").size) }))
    inst.addProperty("lastDateModified", reportTime(now)); inst.addProperty("lastDateModifiedDisplay", reportTime(now))
    inst.addProperty("lastDateModifiedUTC", isoOffset(now))
    r.addProperty("lastModifiedTime", reportTime(now)); r.addProperty("_modified", now.toString())
}

/** ReportSettings: what the app saved last, over what the report itself says. */
private fun settings(r: JsonObject): JsonObject {
    val s = obj("activeFlag" to r.int("activeFlag"), "allowRepeatedItems" to r.bool("allowRepeatedItems"), "attachExcel" to r.bool("attachExcel"),
        "customerNumber" to r.str("customerNumber"), "deliverySetId" to r.int("deliverySetId"), "groupBy" to r.str("groupBy"),
        "groupOrder" to r.int("groupOrder"), "isAutoSend" to r.bool("isAutoSend"), "isManual" to r.bool("isManual"),
        "lastModifiedTime" to r.str("lastModifiedTime"), "reportFormat" to r.int("reportFormat"), "reportId" to r.int("reportId"),
        "reportTitle" to r.str("reportTitle"), "reportType" to r.int("reportType"), "sendToSelf" to r.bool("sendToSelf"),
        "showSyndication" to r.int("showSyndication"), "sortBy" to r.str("sortBy"), "sortOrder" to r.int("sortOrder"), "topicId" to r.str("topicId"),
        "userId" to r.int("userId"), "reportTemplateId" to r.int("reportTemplateId"), "internalRecipients" to emptyList<Int>(), "mailingRecipients" to "")
    r.getAsJsonObject("_settings")?.entrySet()?.forEach { (k, v) -> if (!v.isJsonNull && k !in setOf("reportId", "sections", "currentInstance")) s.add(k, v) }
    s.add("sections", tree(r.objects("_sections").map { sec ->
        obj("htmlSummary" to sec.str("htmlSummary"), "isDefaultGroup" to false, "localId" to sec.str("sectionId"),
            "mediaItemIds" to sec.objects("items").map { it.int("mediaItemId") }, "mediaItems" to emptyList<Any>(), "sectionId" to sec.str("sectionId"),
            "sectionName" to sec.str("sectionName"), "sortBy" to obj("direction" to r.int("sortOrder"), "sort" to r.str("sortBy")),
            "summary" to sec.str("summary"), "totalItems" to sec.objects("items").size.toString())
    }))
    s.add("currentInstance", r.get("currentInstance"))
    return s
}

/** ReportData with the items of each section, sorted as the report says. */
private fun reportData(c: Call, r: JsonObject): JsonObject {
    val sections = r.objects("_sections").map { s ->
        val rows = s.objects("items").mapNotNull { e -> c.state.item(e.str("mediaItemId")!!.toLong())?.let { it to c.state.topics[e.int("topicId")] } }
        val sorted = if (r.str("sortBy").equals("manual", true)) rows
            else sortItems(rows.map { it.first }, r.str("sortBy"), r.int("sortOrder") == 1).map { i -> rows.first { it.first == i } }
        obj("htmlSummary" to s.str("htmlSummary").orEmpty(), "isDefaultGroup" to false, "localId" to s.str("sectionId"),
            "mediaItemIds" to sorted.map { it.first.id }, "mediaItems" to sorted.map { (i, t) -> topicRow(i, t) },
            "navigationId" to s.str("sectionId"), "sectionId" to s.str("sectionId"), "sectionName" to s.str("sectionName"),
            "sortBy" to obj("sort" to r.str("sortBy"), "direction" to r.int("sortOrder")), "summary" to s.str("summary"), "totalItems" to rows.size.toString())
    }
    val owner = c.state.users.firstOrNull { it.str("userId") == r.str("userId") }
    val modified = r.str("_modified")?.let { Instant.parse(it) } ?: c.state.startedAt
    return obj("contact" to owner?.str("accountManagerEmail"), "headerLogo" to null, "isInternal" to true, "isManual" to r.bool("isManual"),
        "reportCreatedDate" to reportTime(modified).substringBefore(','), "reportCreatedTime" to reportTime(modified).substringAfter(','),
        "reportFormat" to r.int("reportFormat"), "reportHtmlSummary" to r.str("_htmlSummary").orEmpty(), "reportId" to r.int("reportId"),
        "reportInstanceId" to instance(r), "reportOutputType" to 1, "reportSummary" to r.str("_summary").orEmpty(), "reportTitle" to r.str("reportTitle"),
        "sectionNameLinks" to sections.map { obj("navigationId" to it.str("navigationId"), "sectionName" to it.str("sectionName")) },
        "sections" to sections, "sendToOwner" to r.bool("sendToSelf"), "templateLocation" to "templates/default/list/email-digest.html",
        "totalReportItems" to sections.sumOf { it.int("totalItems")!! }.toString(), "userEmail" to owner?.str("email"), "userId" to r.int("userId"))
}

private fun reportFile(c: Call, r: JsonObject, format: String): okhttp3.mockwebserver.MockResponse {
    val data = reportData(c, r)
    val lines = listOf(data.str("reportSummary").orEmpty()) + data.objects("sections").flatMap { s ->
        listOf("== ${s.str("sectionName")} ==") + s.objects("mediaItems").map { "${it.str("headline")} - ${it.str("outletName")}" }
    }
    return if (format == "pdf") pdf(r.str("reportTitle")!!, lines) else html(r.str("reportTitle")!!, lines)
}

private fun exportItems(c: Call, prospectIds: String?) =
    prospectIds.orEmpty().split(',').mapNotNull { it.trim().toLongOrNull() }.mapNotNull { p -> c.state.items.firstOrNull { it.prospectId == p } }

/** ReportTemplate with the keys the app reads. */
private fun template(t: JsonObject) = obj("activeFlag" to 1, "customerNumber" to "", "displayActiveFlag" to "Active",
    "formattedSchedules" to emptyList<Any>(), "instances" to emptyList<Any>(), "lastModifiedTime" to "", "reportFiles" to emptyList<Any>(),
    "topics" to emptyList<Any>(), "userTimezone" to "", "groupOrder" to 0).apply { t.entrySet().forEach { add(it.key, it.value) } }
