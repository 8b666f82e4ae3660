// Stand-in for the app's server (test code in stubs/server): media items, saved-search feeds, coverage, search,
// item details and the files (pages, PDFs, images, short links) whose URLs it hands out.
package com.dalvitor.mediaportal.standin

import com.google.gson.JsonObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Instant
import javax.imageio.ImageIO

private val SENTIMENTS = setOf("positive", "negative", "neutral", "not_scored", "not scored",
    "positive - verified", "negative - verified", "neutral - verified")

internal fun StandInServer.feedRoutes() {
    // saved-search feeds
    on("GET", M, "v1.0/saved-search/user-feeds") { c ->
        if (c.q("is_notification") == "true") return@on pushSettingsOf(c)
        c.state.feeds.filter { it.str("user_id") == c.uid }.sortedBy { it.int("sort_order") }.map { it.public() }
    }
    on("DELETE", M, "v1.0/saved-search/saved-search") { c ->
        val feed = ownFeed(c, c.need("saved_search_id"))
        c.state.feeds.remove(feed)
        c.state.devices.values.forEach { it.feeds.remove(feed.str("saved_search_id")) }
    }
    on("POST", M, "v1.0/saved-search/get-feed-item-count") { c ->
        c.list.map { it.asJsonObject }.map { r ->
            val feed = c.state.feeds.firstOrNull { it.str("saved_search_id") == r.str("saved_search_id") && it.str("user_id") == c.uid }
            val from = parseTime(r.str("from_date")) ?: Instant.EPOCH
            val to = parseTime(r.str("to_date")) ?: Instant.now()
            obj("total_count" to (feed?.let { f -> feedItems(c, f, null, emptyList()).count { it.time > from && it.time <= to } } ?: 0),
                "saved_search_id" to r.str("saved_search_id"))
        }
    }
    on("POST", M, "v1.0/saved-search/get-saved-search-data") { c ->
        val r = c.obj
        val feed = c.state.feeds.firstOrNull { it.str("saved_search_id") == r.str("saved_search_id") && it.str("user_id") == c.uid }
            ?: fail(404, "ERR0005", "The saved search was not found")
        val briefs = ids(r.str("news_feed_ids"))
        val list = feedItems(c, feed, r.str("search_text"), ids(r.str("media_type_ids")))
            .filter { briefs.isEmpty() || it.brief in briefs }
            .filter { inRange(it, r.str("from_date"), r.str("to_date")) }.sortedByDescending { it.time }
        itemPage(list, r.int("from") ?: 0, r.int("size") ?: 20)
    }
    on("POST", M, "v1.0/common/update-mediaitem-sentiment") { c ->
        val item = c.state.item(c.obj.str("media_item_id")?.toLongOrNull() ?: -1) ?: fail(404, "ERR0404", "Media item not found")
        val label = c.obj.str("sentiment_label").orEmpty()
        if (label.lowercase() !in SENTIMENTS) fail(400, "ERR0400", "Unknown sentiment $label")
        item.sentiment = label
        obj("success" to true, "media_item_id" to item.id.toString(), "sentiment_label" to label)
    }

    // find screen and coverage
    on("POST", M, "v1.0/coverage/search-media-items") { c ->
        val r = c.obj
        val text = r.str("search_text").orEmpty()
        if (text.isNotBlank()) keywordProblem(text)?.let { fail(400, "ERR0005", it) }
        val list = scope(c, r.str("news_feed_ids"), r.bool("off_brief_search")).filter { matches(text, it.text) }
            .filter { ofTypes(it, ids(r.str("media_type_ids"))) && inRange(it, r.str("from_date"), r.str("to_date")) }
        val start = r.int("start_row") ?: 0
        itemPage(sortItems(list, r.str("ordered_by"), r.bool("ordered_by_asc")), start, (r.int("end_row") ?: 20) - start)
    }
    on("GET", M, "v1.0/monitor/coverage-folder-display-options") { c ->
        val list = coverage(c)
        val counts = obj("internet_count" to 0, "social_network_count" to 0, "am_radio_count" to 0, "fm_radio_count" to 0,
            "images_and_videos_count" to 0, "newspaper_count" to 0, "tv_count" to 0, "magazine_count" to 0, "forums_count" to 0,
            "blog_count" to 0, "total_rows" to list.size)
        list.forEach { i ->
            val key = when (i.type) {
                1 -> "tv_count"; 2 -> "am_radio_count"; 3 -> "fm_radio_count"; 6 -> "newspaper_count"; 7 -> "internet_count"
                10 -> "social_network_count"; 11, 13 -> "forums_count"; 12 -> "blog_count"; 14 -> "images_and_videos_count"
                15 -> "magazine_count"; else -> null
            }
            key?.let { counts.addProperty(it, counts[it].asInt + 1) }
        }
        counts
    }
    on("GET", M, "v1.0/monitor/coverage-folders-details") { c ->
        itemPage(sortItems(coverage(c), c.q("sort"), c.q("order") == "asc"), c.q("offset")?.toIntOrNull() ?: 0,
            c.q("page_size")?.toIntOrNull() ?: 5)
    }
    on("POST", M, "v1.0/monitor/report-media-items") { c ->
        val wanted = (c.obj.str("media_item_ids").orEmpty() + "," + c.obj.str("prospect_ids").orEmpty())
            .split(',').mapNotNull { it.trim().toLongOrNull() }
        wanted.mapNotNull { id -> c.state.items.firstOrNull { it.id == id || it.prospectId == id } }.distinct().map { snake(it) }
    }

    // one item
    on("GET", A, "v1.0/topic/mediaitem-details") { c ->
        val item = c.state.item(c.need("mediaItemId").toLong()) ?: fail(404, "ERR0404", "Media item not found")
        obj("success" to true, "data" to obj("mediaItemDetails" to details(item, c.state.topics[c.q("topicId")?.toIntOrNull()])))
    }
    on("GET", A, "v1.0/playnow/embedded_link/{prospectId}") { c ->
        val item = c.state.items.firstOrNull { it.prospectId.toString() == c.params["prospectId"] && it.broadcast }
            ?: fail(404, "ERR0404", "No media stream for this item")
        obj("url" to link(P, "play/${item.prospectId}"))
    }
    on("GET", M, "v1.0/common/get-url-meta-data") { c ->
        val item = c.state.items.firstOrNull { it.id.toString() == c.q("id") || link(WEB, "item/${it.id}") == c.q("url") }
        val name = item?.let { "S${it.id}" } ?: "page-${c.need("url").hashCode().toUInt()}"
        obj("image" to link(THUMBS, "$name.jpg"), "thumbnail-image" to link(WEB, "jpeg/images/$name/${name}_90.jpg"))
    }
    on("GET", M, "v1.0/proxy/{proxy}") { c ->
        val item = c.state.items.firstOrNull { link(WEB, "item/${it.id}") == c.q("url") } ?: fail(404, "ERR0404", "No embed for this URL")
        val width = c.q("maxwidth")?.toIntOrNull() ?: 400
        obj("author_name" to item.author, "author_url" to link(WEB, "author/${item.authorId}"),
            "html" to "<blockquote style=\"max-width:${width}px\"><p>${item.headline}</p>&mdash; ${item.author}</blockquote>",
            "media_id" to item.id.toString(), "type" to "rich", "thumbnail_url" to link(THUMBS, "S${item.id}.jpg"), "title" to item.headline)
    }
    on("POST", W, "v1.0/compliance/compliance-api-interface") { c ->
        val events = c.list.map { it.asJsonObject }
        events.forEach { e -> if (c.state.items.none { it.id.toString() == e.str("media_item_id") }) fail(404, "ERR0404", "Media item ${e.str("media_item_id")} not found") }
        c.state.compliance += events
        obj("msg" to "${events.size} compliance events logged")
    }
    on("POST", M, "api/ExportEmail") { c ->
        val wanted = ids(c.obj.str("prospectlist")).map { it.toLong() }
        val list = c.state.items.filter { it.prospectId in wanted }
        if (list.isEmpty()) fail(400, "ERR0400", "No media items to export")
        val body = "<h1>${c.obj.str("title").orEmpty()}</h1><p>${c.obj.str("summary").orEmpty()}</p>" +
            list.joinToString("") { "<h3><a href=\"${link(WEB, "item/${it.id}")}\">${it.headline}</a></h3><p>${it.outlet}, ${it.typeName}: ${it.summary}</p>" }
        obj("result" to "Success", "body" to body)
    }

    // short links
    on("POST", S, "shorten") { c ->
        val long = c.obj.str("long_url")?.takeIf { it.startsWith("http") } ?: fail(400, "ERR0400", "long_url must be an absolute URL")
        val code = c.state.shortUrls.entries.firstOrNull { it.value == long }?.key
            ?: (c.state.shortUrls.size + 1).toString(36).also { c.state.shortUrls[it] = long }
        obj("short_url" to link(S, "s/$code"))
    }
    on("GET", S, "s/{code}", auth = false) { c ->
        val long = c.state.shortUrls[c.params["code"]] ?: fail(404, "ERR0404", "Unknown short link")
        okhttp3.mockwebserver.MockResponse().setResponseCode(302).setHeader("Location", long)
    }

    // files whose URLs the server hands out
    on("GET", WEB, "item/{id}", auth = false) { c ->
        val i = c.state.item(c.params["id"]!!.toLong()) ?: fail(404, "ERR0404", "Media item not found")
        html(i.headline, listOf("${i.outlet} &middot; ${i.typeName} &middot; ${iso(i.time)}", i.author, i.summary))
    }
    on("GET", WEB, "pdf/{file}", auth = false) { c ->
        val i = c.state.item(c.params["file"]!!.substringBefore('.').toLong()) ?: fail(404, "ERR0404", "Media item not found")
        pdf(i.headline, listOf("${i.outlet}, ${iso(i.time)}", i.author, i.summary))
    }
    on("GET", P, "play/{prospectId}", auth = false) { c ->
        val i = c.state.items.firstOrNull { it.prospectId.toString() == c.params["prospectId"] } ?: fail(404, "ERR0404", "Media item not found")
        html("Play now: ${i.headline}", listOf("${i.program ?: i.outlet}, ${i.seconds} seconds"))
    }
    for (host in listOf(WEB, THUMBS)) on("GET", host, "**", auth = false) { c ->
        val name = c.path.lastOrNull().orEmpty()
        if (name.endsWith(".jpg") || name.endsWith(".png")) image(name) else html(name.replace('-', ' '), listOf(c.path.joinToString("/")))
    }
}

/** A media item as NetworkService models/MediaItem.kt reads it. */
internal fun StandInServer.snake(i: Item, topicId: Int = 0) = obj("media_item_id" to i.id.toString(), "summary_id" to "S${i.id}",
    "prospect_id" to i.prospectId.toString(), "headline" to i.headline, "parentId" to null, "abstract" to i.summary, "full_text" to i.text,
    "hyperlink" to link(WEB, "item/${i.id}"), "pdf_url" to (if (i.print) link(WEB, "pdf/${i.id}.pdf") else null),
    "play_now_url" to (if (i.broadcast) link(P, "play/${i.prospectId}") else null), "source_system" to "Stand-in",
    "media_type_id" to i.type, "media_type" to i.typeName, "sentiment_label" to i.sentiment, "commentator" to i.author,
    "authorFacebookDisplayName" to null, "authorTwitterDisplayName" to null, "authorLinkedInUserName" to null,
    "delivered_datetime" to iso(i.time), "date_created" to iso(i.time), "air_date" to iso(i.time),
    "air_date_utc" to (if (i.broadcast) iso(i.time) else null), "source_name" to i.outlet, "location" to i.state, "display_name" to i.outlet,
    "state" to i.state, "country" to i.countryName, "page_duration" to (if (i.broadcast) i.seconds.toDouble() else i.words / 250.0),
    "page_no" to (if (i.print) (i.id % 40 + 1).toInt() else null), "word_count" to i.words, "program_name" to i.program,
    "copyright_restricted" to false, "contentRights" to i.contentRights, "topicId" to topicId)

/** A media item as topic feeds and report sections read it (TopicFeedsResponse.MediaItem). */
internal fun topicRow(i: Item, t: JsonObject?) = obj("sourceId" to i.outletId, "publishedDateTime" to iso(i.time), "summary" to i.summary,
    "outletName" to i.outlet, "mediaTypeName" to i.typeName, "mediaItemId" to i.id, "authorName" to i.author, "mediaTypeId" to i.type,
    "headline" to i.headline, "prospectId" to i.prospectId, "topicId" to (t?.int("topicId") ?: 0), "topicName" to t?.str("topicName").orEmpty(),
    "sentimentLabel" to i.sentiment, "__search_after" to cursor(i), "contentRights" to i.contentRights, "summaryId" to "S${i.id}",
    "copyrightRestricted" to false)

internal fun cursor(i: Item) = "${i.time.toEpochMilli()}_${i.id}"

/** GetMediaItemDetailsResponse.MediaItemDetails; keywordDetails counts the topic's terms in the item. */
private fun StandInServer.details(i: Item, t: JsonObject?): JsonObject {
    val terms = Regex("\"[^\"]*\"|[^\\s()\"]+").findAll(t?.str("searchText").orEmpty()).map { it.value.trim('"', '*') }
        .filter { it.isNotEmpty() && it.uppercase() !in setOf("AND", "OR", "NOT") }.distinct()
    val keywords = terms.map { k -> obj("count" to Regex(Regex.escape(k.lowercase())).findAll(i.text.lowercase()).count(), "keyword" to k) }
        .filter { it.int("count")!! > 0 }.toList()
    return obj("topicId" to (t?.int("topicId") ?: 0), "prospectId" to i.prospectId.toString(), "mediaItemId" to i.id, "summaryId" to "S${i.id}",
        "authorName" to i.author, "sourceId" to i.outletId, "outletId" to i.outletId, "outletName" to i.outlet, "mediaTypeName" to i.typeName,
        "mediaTypeId" to i.type, "headline" to i.headline, "mediaOutletLogo" to link(THUMBS, "outlet-${i.outletId}.png"),
        "publishedDateTime" to iso(i.time), "deliveredDateTime" to iso(i.time), "hyperlink" to link(WEB, "item/${i.id}"),
        "url" to link(WEB, "item/${i.id}"), "sentiment" to i.sentiment, "summary" to i.summary, "location" to i.state, "country" to i.countryName,
        "bodyText" to i.text, "region" to i.state, "pageNumber" to (if (i.print) (i.id % 40 + 1).toInt() else null), "section" to i.program,
        "format" to i.typeName, "copyrightRestricted" to false, "isOffBriefItem" to false, "asr" to (if (i.broadcast) i.seconds * 40 else i.words * 3).toString(),
        "uvd" to i.outletId * 1000L, "duration" to (if (i.broadcast) "${i.seconds / 60}.%02d".format(i.seconds % 60) else "0"),
        "audience" to i.outletId * 1500, "currency" to "AUD", "playNowUrl" to (if (i.broadcast) link(P, "play/${i.prospectId}") else null),
        "pdfUrl" to (if (i.print) link(WEB, "pdf/${i.id}.pdf") else ""), "thumbnailUrl" to link(THUMBS, "S${i.id}.jpg"),
        "keywordDetails" to keywords, "interviewees" to emptyList<String>(), "wordCount" to i.words.toLong(),
        "syndications" to emptyList<Any>(), "productMentioned" to emptyList<Any>(), "contentRights" to i.contentRights)
}

/** One page of items in every key the feed endpoints are read by (mediaItems/totalMediaItems and data/total). */
internal fun StandInServer.itemPage(list: List<Item>, from: Int, size: Int): JsonObject {
    val page = list.drop(from.coerceAtLeast(0)).take(size.coerceAtLeast(0)).map { snake(it) }
    return obj("mediaItems" to page, "data" to page, "total" to list.size.toString(), "totalMediaItems" to list.size.toString())
}

internal fun inRange(i: Item, from: String?, to: String?) =
    (parseTime(from)?.let { i.time >= it } ?: true) && (parseTime(to)?.let { i.time <= it } ?: true)

internal fun ofTypes(i: Item, types: List<Int>) = types.isEmpty() || i.type in types

internal fun sortItems(list: List<Item>, by: String?, asc: Boolean): List<Item> {
    val key: (Item) -> String = when (by.orEmpty().lowercase().replace("_", "")) {
        "mediatypename", "mediatype" -> { i -> i.typeName }
        "sourcename", "outletname", "mediaoutlet" -> { i -> i.outlet }
        "sentimentlabel", "sentiment" -> { i -> i.sentiment }
        "authorname", "commentator" -> { i -> i.author }
        "headline" -> { i -> i.headline }
        "location", "state" -> { i -> i.state }
        "country" -> { i -> i.countryName }
        "programname" -> { i -> i.program.orEmpty() }
        else -> { i -> "%015d".format(i.time.toEpochMilli()) }
    }
    val sorted = list.sortedWith(compareBy<Item>(key).thenBy { it.time })
    return if (asc) sorted else sorted.reversed()
}

/** Items of the user's briefs (all items for an off-brief search), narrowed to the brief or topic ids given. */
internal fun scope(c: Call, newsFeedIds: String?, offBrief: Boolean = false): List<Item> {
    val mine = c.me.getAsJsonArray("briefs").map { it.asInt }
    val base = if (offBrief) c.state.items else c.state.items.filter { it.brief in mine }
    val wanted = ids(newsFeedIds)
    if (wanted.isEmpty()) return base
    val viaTopics = wanted.mapNotNull { c.state.topics[it] }.flatMap { topicItems(c.state, it) }.toSet()
    return (base.filter { it.brief in wanted } + viaTopics).distinct()
}

private fun feedItems(c: Call, feed: JsonObject, text: String?, types: List<Int>) =
    scope(c, null).filter { matches(text?.takeIf { it.isNotBlank() } ?: feed.str("search_text"), it.text) }
        .filter { ofTypes(it, types.ifEmpty { ids(feed.str("media_type_ids")) }) }

private fun ownFeed(c: Call, id: String) =
    c.state.feeds.firstOrNull { it.str("saved_search_id") == id && it.str("user_id") == c.uid } ?: fail(404, "ERR0404", "Feed $id not found")

private fun coverage(c: Call) = scope(c, c.q("news_feed_id")).filter { ofTypes(it, ids(c.q("media_types"))) }
    .filter { inRange(it, c.q("date_start"), c.q("date_end")) }

/** A small picture in a colour of its own for each name (thumbnails, outlet logos). */
private fun image(name: String): okhttp3.mockwebserver.MockResponse {
    val img = BufferedImage(90, 60, BufferedImage.TYPE_INT_RGB)
    val g = img.createGraphics()
    g.color = Color(Color.HSBtoRGB((name.hashCode() and 0xff) / 255f, 0.5f, 0.8f)); g.fillRect(0, 0, 90, 60)
    g.color = Color.WHITE; g.drawString(name.substringBefore('.').take(12), 6, 34); g.dispose()
    val png = name.endsWith(".png")
    return file(if (png) "image/png" else "image/jpeg", ByteArrayOutputStream().also { ImageIO.write(img, if (png) "png" else "jpg", it) }.toByteArray())
}
