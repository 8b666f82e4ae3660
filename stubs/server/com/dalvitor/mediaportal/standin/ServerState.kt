// Stand-in for the app's server (test code in stubs/server): the state it keeps in memory, its seed and search rules.
package com.dalvitor.mediaportal.standin

import com.google.gson.JsonObject
import java.time.Duration
import java.time.Instant

/**
 * Everything the stand-in server holds. JSON records keep the field names the app sends and reads; keys that
 * start with "_" are the server's own bookkeeping and are never sent.
 */
class ServerState internal constructor(seed: JsonObject) {
    val startedAt: Instant = Instant.now()
    /** Users who sign in: the JWT claims plus password, active, briefs, permissions, roles, providers, profile. */
    val users: List<JsonObject> = seed.objects("users")
    /** Other members of the users' delivery sets (topic sharing, report recipients). */
    val colleagues: List<JsonObject> = seed.objects("colleagues")
    val briefs: List<JsonObject> = seed.objects("briefs")
    val locations: List<JsonObject> = seed.objects("locations")
    /** The media items every feed, topic, search and report is computed from. */
    val items: List<Item> = seed.getAsJsonArray("items").map { gson.fromJson(it, Item::class.java) }
        .onEach { it.time = startedAt.minusSeconds((it.hoursAgo * 3600).toLong()) }
    /** One-time codes sent by e-mail, oldest first. */
    val otps = mutableListOf<Otp>()
    /** Sign-in times per userId (previous-activity). */
    val logins = mutableMapOf<String, MutableList<Instant>>()
    /** Push devices by token_id. */
    val devices = mutableMapOf<String, Device>()
    /** Saved-search feeds (FeedTileResponse keys). */
    val feeds: MutableList<JsonObject> = seed.objects("feeds").toMutableList()
    /** Topic push settings (saved searches with is_notification, `_tokens`: token to active). */
    val pushSettings = mutableListOf<JsonObject>()
    /** Topics by id, TopicDetail keys plus ownerId, `_added` and `_excluded` media item ids. */
    val topics = linkedMapOf<Int, JsonObject>()
    /** Topic groups by id (topicGroupId, groupName, sourceGroupId, userId). */
    val groups = linkedMapOf<Int, JsonObject>()
    /** Immediate e-mail alerts by topic id ({filters, alertDetails}). */
    val alerts = linkedMapOf<Int, JsonObject>()
    /** User preferences by userId (topicsLastVisitedDate, navbarSortOrder, feedFilter). */
    val preferences = mutableMapOf<String, JsonObject>()
    /** Reports by id: NewReport keys plus `_sections` [{sectionId, sectionName, items: [{mediaItemId, topicId}]}]. */
    val reports = linkedMapOf<Int, JsonObject>()
    val templates: List<JsonObject> = seed.objects("templates")
    /** Report outputs (create-report) by id: {reportId, reportInstanceId, format, polls}. */
    val outputs = linkedMapOf<String, JsonObject>()
    /** PDF exports (report-requests) by request_id. */
    val exports = linkedMapOf<Long, JsonObject>()
    /** E-mails the app asked the server to send (send-email, send-report-email). */
    val sentEmails = mutableListOf<JsonObject>()
    /** Compliance events the app logged. */
    val compliance = mutableListOf<JsonObject>()
    val shortUrls = linkedMapOf<String, String>()
    /** Bootstrap answer; "{server}" in it stands for the server's URL. */
    val bootstrap: JsonObject = seed.getAsJsonObject("bootstrap")
    /** "METHOD /path?query body" of every request, oldest first. */
    val requests = mutableListOf<String>()
    private var lastId = 5000

    init {
        seed.objects("groups").forEach { groups[it.int("topicGroupId")!!] = it }
        seed.objects("topics").forEach { t -> topics[t.int("topicId")!!] = topicDefaults(t) }
        seed.objects("reports").forEach { r ->
            val id = r.int("reportId")!!
            val sections = r.objects("sections").map { s ->
                obj("sectionId" to s.str("sectionId"), "sectionName" to s.str("sectionName"),
                    "items" to s.getAsJsonArray("items").map { p -> obj("mediaItemId" to p.asJsonArray[0], "topicId" to p.asJsonArray[1]) })
            }
            r.remove("sections")
            reports[id] = reportDefaults(r).apply { add("_sections", tree(sections)) }.also { touch(it) }
        }
    }

    fun user(email: String) = users.firstOrNull { it.str("email").equals(email, true) }
    fun item(id: Long) = items.firstOrNull { it.id == id }
    internal fun nextId() = ++lastId

    /** Fills the TopicDetail keys the app reads as non-null. */
    internal fun topicDefaults(t: JsonObject): JsonObject {
        val defaults = obj("owner" to (users + colleagues).firstOrNull { it.str("userId") == t.str("ownerId") }?.str("displayName"),
            "isAdministrator" to false, "searchText" to "", "newsFeedIds" to "", "topicTypeId" to -7, "tagMediaitemToFolder" to false,
            "mediaTypeIdList" to "", "stateIdList" to "", "sourceIdList" to emptyList<Any>(), "commentatorList" to emptyList<Any>(),
            "textLanguageId" to 0, "sentimentTypes" to "", "excludedCommentatorIdList" to emptyList<Any>(),
            "excludedSourceIdList" to emptyList<Any>(), "topicSourceId" to "", "topicSourceType" to "",
            "topicShareDetails" to emptyList<Any>(), "topicGroupId" to -1, "commentatorType" to -1, "sourceIdType" to -1,
            "_added" to emptyList<Any>(), "_excluded" to emptyList<Any>())
        defaults.entrySet().forEach { (k, v) -> if (!t.has(k) || t[k].isJsonNull) t.add(k, v) }
        t.addProperty("topicType", TOPIC_TYPES[t.int("topicTypeId")] ?: "Topics")
        return t
    }

    /** Fills NewReport keys and a current instance. */
    internal fun reportDefaults(r: JsonObject): JsonObject {
        val now = Instant.now()
        val defaults = obj("reportTitle" to "", "isManual" to true, "isAutoSend" to false, "timeToSend" to "", "schedules" to emptyList<Any>(),
            "sendToSelf" to false, "unsubscribeNotification" to false, "topicId" to "", "themeId" to 0, "groupBy" to "none",
            "groupOrder" to 0, "sortBy" to "publishedDateTime", "sortOrder" to 0, "reportType" to 1, "notifyIfNoData" to false,
            "allowRepeatedItems" to false, "attachExcel" to false, "reportFiles" to emptyList<Any>(), "reportFormat" to 1,
            "showSyndication" to 0, "activeFlag" to 1, "customerNumber" to "C1001", "deliverySetId" to 4079,
            "deletedSchedules" to emptyList<Any>(), "lastModifiedTime" to reportTime(now),
            "currentInstance" to obj("instanceId" to "inst-${r.int("reportId")}-1", "totalItems" to 0, "newItems" to 0, "order" to -1,
                "statusName" to "Draft", "lastDateModified" to reportTime(now), "lastDateModifiedDisplay" to reportTime(now),
                "lastDateModifiedUTC" to isoOffset(now), "sections" to emptyList<Any>()),
            "_sections" to emptyList<Any>())
        defaults.entrySet().forEach { (k, v) -> if (!r.has(k) || r[k].isJsonNull) r.add(k, v) }
        return r
    }
}

/** A media item of the seed; `time` is set from hoursAgo when the server starts; [rights]: the provider whose subscribers alone may read it. */
class Item(
    val id: Long = 0, val type: Int = 7, val hoursAgo: Double = 1.0, val brief: Int = 0, val state: String = "",
    val country: String = "", val outlet: String = "", val outletId: Int = 0, val author: String = "", val authorId: Int = 0,
    var sentiment: String = "not_scored", val headline: String = "", val summary: String = "", val program: String? = null,
    val seconds: Int = 0, val words: Int = 300, val rights: String? = null
) {
    @Transient var time: Instant = Instant.now()
    val prospectId get() = id + 200_000
    val typeName get() = MEDIA_TYPES.getOrElse(type - 1) { "Other" }
    val broadcast get() = type in 1..3
    val print get() = type == 6 || type == 15
    val contentRights get() = rights?.let { obj("provider" to it, "restricted" to true) }
    val text get() = "$headline. $summary"
    val countryName get() = country.ifEmpty { if (state == "AUK") "New Zealand" else "Australia" }
}

class Otp(val email: String, val code: String, val deviceId: String, val sentAt: Instant, var used: Boolean = false) {
    val expired get() = sentAt.plus(Duration.ofMinutes(10)).isBefore(Instant.now())
}

/** A push device: master switch and one switch per feed (business_flow_id = saved_search_id). */
class Device(val token: String, var userId: String, var active: Boolean = false, val feeds: MutableMap<String, Boolean> = mutableMapOf())

/** MediaType.kt values 1..16. */
internal val MEDIA_TYPES = listOf("TV", "AM Radio", "FM Radio", "Various", "Conference", "Newspaper", "Online News", "Other", "Ads",
    "Social Network", "Forums", "Blogs", "Q&A", "Images & Video", "Magazine", "News Services")

/** TopicType.kt ids. */
internal val TOPIC_TYPES = mapOf(-2 to "Personal", -3 to "Release Coverage", -4 to "Spokespeople", -5 to "Brands",
    -6 to "Competitors", -7 to "Topics")

private val TOKEN = Regex("\"[^\"]*\"|\\(|\\)|[^\\s()\"]+")

/**
 * The search syntax of topics, feeds and the find screen: terms joined by AND (or a space), OR and NOT,
 * "quoted phrases", parentheses and a trailing * for a prefix; AND binds tighter than OR. Empty matches all.
 */
internal fun matches(query: String?, text: String): Boolean {
    val tokens = TOKEN.findAll(query.orEmpty()).map { it.value }.toList()
    if (tokens.isEmpty()) return true
    val hay = text.lowercase()
    var pos = 0
    fun peek() = tokens.getOrNull(pos)
    fun isOp(t: String?, op: String) = t.equals(op, ignoreCase = true)
    fun has(term: String): Boolean {
        val t = term.trim('"').lowercase()
        return when {
            term.startsWith("\"") -> hay.contains(t)
            t.endsWith("*") -> Regex("\\b" + Regex.escape(t.dropLast(1))).containsMatchIn(hay)
            else -> Regex("\\b" + Regex.escape(t) + "\\b").containsMatchIn(hay)
        }
    }
    lateinit var any: () -> Boolean
    fun one(): Boolean {
        val t = peek() ?: return true
        pos++
        return when {
            isOp(t, "NOT") -> !one()
            t == "(" -> any().also { if (peek() == ")") pos++ }
            else -> has(t)
        }
    }
    fun all(): Boolean {
        var ok = one()
        while (peek() != null && peek() != ")" && !isOp(peek(), "OR")) {
            if (isOp(peek(), "AND")) pos++
            ok = one() and ok
        }
        return ok
    }
    any = {
        var ok = all()
        while (isOp(peek(), "OR")) { pos++; ok = all() or ok }
        ok
    }
    return any()
}

/** Why a keyword or search text is rejected, or null when it is valid. */
internal fun keywordProblem(query: String?): String? {
    val q = query.orEmpty().trim()
    if (q.isEmpty()) return "Please enter a keyword"
    if (q.count { it == '"' } % 2 != 0) return "Quotation marks must come in pairs"
    var depth = 0
    q.forEach { if (it == '(') depth++ else if (it == ')' && --depth < 0) return "A closing bracket has no opening bracket" }
    if (depth != 0) return "An opening bracket is not closed"
    val tokens = TOKEN.findAll(q).map { it.value }.filter { it != "(" && it != ")" }.toList()
    val ops = setOf("AND", "OR", "NOT")
    if (tokens.isEmpty()) return "Please enter a keyword"
    if (tokens.first().uppercase() in ops - "NOT" || tokens.last().uppercase() in ops) return "An operator needs a keyword on each side"
    if (tokens.zipWithNext().any { (a, b) -> a.uppercase() in ops && b.uppercase() in ops - "NOT" }) return "Two operators in a row"
    if (tokens.any { it.contains('*') && it.any { c -> c.code > 127 } }) return "Wildcards can only be used for English characters"
    if (tokens.any { it.trim('"').startsWith("*") }) return "A wildcard must follow at least one letter"
    return null
}
