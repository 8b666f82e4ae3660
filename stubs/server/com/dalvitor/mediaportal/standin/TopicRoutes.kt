// Stand-in for the app's server (test code in stubs/server): topics, topic groups, topic feeds and counts, filter
// catalogues, keyword validation, alerts and notification settings, user preferences.
package com.dalvitor.mediaportal.standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Duration
import java.time.Instant

internal fun StandInServer.topicRoutes() {
    // topics
    on("GET", M, "v1.0/iam/topics") { c ->
        val asc = c.q("order") != "false"
        val mine = visibleTopics(c).sortedWith(when (c.q("sortBy").orEmpty().lowercase()) {
            "topicid", "createddate", "created" -> compareBy { it.int("topicId") }
            "topictype" -> compareBy { it.str("topicType") }
            else -> compareBy<JsonObject> { it.str("topicName")!!.lowercase() }
        }).let { if (asc) it else it.reversed() }
        val size = c.q("pageSize")?.toIntOrNull()?.takeIf { it > 0 } ?: Int.MAX_VALUE
        obj("data" to mine.drop(c.q("from")?.toIntOrNull() ?: 0).take(size).map { t ->
            obj("topicId" to t.str("topicId"), "topicName" to t.str("topicName"), "ownerId" to t.str("ownerId"), "owner" to t.str("owner"),
                "topicTypeId" to t.int("topicTypeId"), "topicType" to t.str("topicType"), "isAdministrator" to isAdmin(t, c.uid),
                "topicGroupId" to groupOf(t, c.uid))
        }, "topicsCount" to mine.size)
    }
    on("GET", M, "v1.0/setup/topic") { c ->
        obj("data" to obj("totalTopics" to ids(c.need("topicId")).map { detail(visibleTopic(c, it), c.uid) }))
    }
    on("POST", M, "v1.0/setup/topic") { c ->
        val r = c.obj
        val t = JsonObject().apply { addProperty("topicId", c.state.nextId()); addProperty("ownerId", c.uid) }
        writeTopic(c, t, r)
        t.addProperty("topicTypeId", r.int("topicTypeId") ?: -7)
        t.addProperty("shareAdmin", r.bool("shareAdmin"))
        t.addProperty("topicGroupId", r.int("topicGroupId")?.takeIf { c.state.groups[it]?.str("userId") == c.uid } ?: -1)
        c.state.topics[t.int("topicId")!!] = c.state.topicDefaults(t)
        obj("success" to true, "data" to obj("topicDetails" to detail(t, c.uid)))
    }
    on("PUT", M, "v1.0/setup/topic") { c ->
        val t = adminTopic(c, c.obj.int("topicId"))
        writeTopic(c, t, c.obj)
        obj("success" to true, "data" to obj("topicDetails" to detail(t, c.uid)))
    }
    on("DELETE", M, "v1.0/setup/topic") { c ->
        val t = adminTopic(c, c.need("topicId").toIntOrNull())
        val id = t.int("topicId")!!
        c.state.topics.remove(id); c.state.alerts.remove(id)
        c.state.pushSettings.removeIf { it.str("news_feed_ids") == id.toString() }
        obj("success" to true, "data" to "Topic ${t.str("topicName")} deleted")
    }
    on("PATCH", A, "v1.0/setup/topic") { c ->
        val t = visibleTopic(c, c.obj.int("topicId") ?: -1)
        val group = c.obj.int("topicGroupId") ?: -1
        if (group >= 0 && c.state.groups[group]?.str("userId") != c.uid) fail(404, "ERR0404", "Topic group $group not found")
        if (t.str("ownerId") == c.uid) t.addProperty("topicGroupId", group) else t.add("_groupOf${c.uid}", tree(group))
        obj("success" to true)
    }
    on("PUT", M, "v1.0/setup/topic/update-topic-share-details") { c ->
        val t = visibleTopic(c, c.obj.int("topicId") ?: -1)
        if (t.str("ownerId") == c.uid) fail(400, "ERR0400", "The owner cannot leave their own topic")
        t.add("topicShareDetails", tree(t.objects("topicShareDetails").filter { it.str("userId") != c.uid }))
        obj("success" to true)
    }
    on("POST", M, "v1.0/topics/add-remove-media-item") { c ->
        val targets = ids(c.obj.str("targetTopicIds")).map { adminTopic(c, it) }
        if (targets.isEmpty()) fail(400, "ERR0400", "targetTopicIds is required")
        c.obj.objects("mediaItems").forEach { m ->
            val id = m.str("mediaItemId")!!.toLong()
            c.state.item(id) ?: fail(404, "ERR0404", "Media item $id not found")
            targets.forEach { t ->
                val (into, from) = if (m.bool("isExcluded")) "_excluded" to "_added" else "_added" to "_excluded"
                t.add(from, tree(t.getAsJsonArray(from).map { it.asLong } - id))
                t.add(into, tree((t.getAsJsonArray(into).map { it.asLong } + id).distinct()))
            }
        }
        obj("success" to true)
    }
    on("POST", M, "v1.0/search/validate-query") { c ->
        keywordProblem(c.obj.str("searchText"))?.let { keywordFail(it) }
        obj("success" to true, "data" to obj("valid" to true, "message" to "", "fields" to ""))
    }

    // topic feeds and counts
    on("POST", M, "v1.0/topics/media-coverage") { c ->
        val r = c.obj
        val wanted = (ids(r.str("topicIds")) + r.objects("topics").mapNotNull { it.int("topicId") }).distinct()
        val chosen = if (wanted.isEmpty()) visibleTopics(c) else wanted.map { visibleTopic(c, it) }
        val text = r.str("searchText").orEmpty()
        if (text.isNotBlank()) keywordProblem(text)?.let { fail(400, "ERR0005", it) }
        val sentiments = r.str("sentimentTypes").orEmpty().lowercase().split(',').filter { it.isNotBlank() }
        val rows = chosen.flatMap { t -> topicItems(c.state, t).map { it to t } }.distinctBy { it.first.id }
            .filter { (i, _) -> matches(text, i.text) && ofTypes(i, ids(r.str("mediaTypeIdList"))) }
            .filter { (i, _) -> inRange(i, r.str("fromDate"), r.str("toDate")) }
            .filter { (i, _) -> sentiments.isEmpty() || i.sentiment.lowercase() in sentiments }
            .filter { (i, _) -> ids(r.str("authorIdList")).let { it.isEmpty() || i.authorId in it } }
            .filter { (i, _) -> ids(r.str("sourceIdList")).let { it.isEmpty() || i.outletId in it } }
            .filter { (i, _) -> r.str("stateTextList").orEmpty().split(',').filter { it.isNotBlank() }.let { it.isEmpty() || i.state in it } }
        val order = sortItems(rows.map { it.first }, r.str("sortBy"), r.bool("order"))
        val after = r.str("__search_after").orEmpty()
        val start = if (after.isNotEmpty()) order.indexOfFirst { cursor(it) == after } + 1 else r.int("from") ?: 0
        val topicOf = rows.associate { it.first.id to it.second }
        obj("success" to true, "data" to obj("totalMediaItems" to order.size,
            "mediaItems" to order.drop(start).take(r.int("pageSize") ?: 20).map { topicRow(it, topicOf[it.id]) }))
    }
    on("POST", W, "v1.0/topics/get-topics-groups-count") { c ->
        val seen = prefs(c).getAsJsonObject("topicsLastVisitedDate")
        fun newCount(t: JsonObject) = topicItems(c.state, t).count {
            it.time.toEpochMilli() > (seen.str(t.str("topicId")!!)?.toLongOrNull() ?: Instant.now().minus(Duration.ofDays(1)).toEpochMilli())
        }
        val topicIds = c.obj.getAsJsonArray("topicIds")?.map { it.asInt }.orEmpty()
        val groupIds = (c.obj.get("topicGroupIds") as? JsonArray)?.map { it.asInt }.orEmpty()
        obj("success" to true, "data" to obj(
            "topicCountData" to topicIds.mapNotNull { id -> visibleTopics(c).firstOrNull { it.int("topicId") == id }?.let { id.toString() to newCount(it) } }.toMap(),
            "topicGroupCountData" to groupIds.associate { g -> g.toString() to visibleTopics(c).filter { groupOf(it, c.uid) == g }.sumOf { newCount(it) } }))
    }
    on("GET", A, "v1.0/activity/previous-activity") { c ->
        val times = c.state.logins[c.uid].orEmpty()
        obj("current_activity" to times.lastOrNull()?.let { isoOffset(it) },
            "previous_activity" to (times.getOrNull(times.size - 2) ?: times.lastOrNull())?.let { isoOffset(it) })
    }

    // topic groups
    on("GET", A, "v1.0/setup/topic-groups") { c -> obj("data" to myGroups(c).map { group(it) }) }
    on("POST", A, "v1.0/setup/topic-groups") { c ->
        val name = groupName(c, c.obj.str("groupName"), null)
        val g = obj("topicGroupId" to c.state.nextId(), "groupName" to name, "sourceGroupId" to null, "userId" to c.uid)
        c.state.groups[g.int("topicGroupId")!!] = g
        obj("success" to true, "data" to group(g))
    }
    on("PUT", A, "v1.0/setup/topic-groups") { c ->
        val g = myGroup(c, c.obj.int("topicGroupId"))
        g.addProperty("groupName", groupName(c, c.obj.str("groupName"), g))
        obj("success" to true, "data" to listOf(obj("groupName" to g.str("groupName"), "topicGroupId" to g.int("topicGroupId"))))
    }
    on("DELETE", A, "v1.0/setup/topic-groups") { c ->
        val g = myGroup(c, c.obj.int("topicGroupId"))
        val id = g.int("topicGroupId")!!
        c.state.groups.remove(id)
        visibleTopics(c).filter { groupOf(it, c.uid) == id }.forEach { t ->
            if (c.obj.bool("deleteTopics") && isAdmin(t, c.uid)) c.state.topics.remove(t.int("topicId"))
            else if (t.str("ownerId") == c.uid) t.addProperty("topicGroupId", -1) else t.remove("_groupOf${c.uid}")
        }
        obj("success" to true)
    }

    // filter catalogues
    on("GET", M, "v1.0/filters/user-briefs-detail") { c ->
        val mine = c.me.getAsJsonArray("briefs").map { it.asInt }
        obj("data" to c.state.briefs.filter { it.int("briefId") in mine })
    }
    on("GET", M, "v1.0/filters/media-contacts") { c ->
        obj("data" to contacts(c.state).filter { it.str("name")!!.contains(c.q("filter").orEmpty(), true) }.take(c.q("limit")?.toIntOrNull() ?: 20))
    }
    on("GET", M, "v1.0/filters/media-locations") { c -> obj("data" to c.state.locations) }
    on("GET", W, "v1.0/monitor/coverage-sources") { c ->
        outlets(c.state).filter { it.str("name")!!.contains(c.q("filter").orEmpty(), true) }.take(c.q("limit")?.toIntOrNull() ?: 600000)
    }
    on("GET", A, "v1.0/filters/media-contacts-outlets") { c ->
        val all = when (c.need("type")) {
            "authorName" -> contacts(c.state)
            "outletName" -> outlets(c.state)
            else -> fail(400, "ERR0400", "type must be authorName or outletName")
        }.filter { it.str("name")!!.contains(c.q("searchText").orEmpty(), true) }.let { if (c.q("order") == "false") it.reversed() else it }
        val start = c.q("searchAfter")?.let { after -> all.indexOfFirst { it.str("name") == after } + 1 } ?: 0
        val page = all.drop(start).take(c.q("limit")?.toIntOrNull() ?: 10)
        obj("success" to true, "data" to obj("values" to page,
            "searchAfter" to if (start + page.size < all.size) page.lastOrNull()?.str("name") else null))
    }
    on("GET", M, "v1.0/filters/user-deliveryset-users") { c ->
        obj("data" to deliverySet(c).map { u -> obj("userId" to u.str("userId")!!.toLong(), "displayName" to u.str("displayName"),
            "permission" to "Viewer", "isNew" to false) })
    }
    on("GET", A, "v1.0/filters/user-deliveryset-users") { c ->
        obj("success" to true, "data" to deliverySet(c).map { u -> obj("displayName" to u.str("displayName"), "email" to u.str("email"),
            "userId" to u.int("userId")) })
    }

    // immediate e-mail alerts per topic, and the e-mail settings list
    on("GET", A, "v1.0/topics/immediate-alert") { c ->
        obj("success" to true, "data" to obj("allAlerts" to visibleTopics(c).mapNotNull { t ->
            val a = c.state.alerts[t.int("topicId")]?.getAsJsonObject("alertDetails")?.takeIf { it.int("activeFlag") == 1 } ?: return@mapNotNull null
            obj("immediateAlertTitle" to a.str("immediateAlertTitle"), "creatorId" to a.int("userId"), "topicId" to t.int("topicId"),
                "isShared" to t.objects("topicShareDetails").isNotEmpty(), "topicName" to t.str("topicName"))
        }))
    }
    on("GET", A, "v1.0/topics/immediate-alert/{topicId}") { c ->
        val t = visibleTopic(c, c.params["topicId"]!!.toIntOrNull() ?: -1)
        obj("success" to true, "data" to (c.state.alerts[t.int("topicId")] ?: obj(
            "filters" to obj("userId" to c.uid, "customerNumber" to c.me.str("customerNumber"), "savedSearchId" to null,
                "savedSearchType" to "immediate_alerts", "newsFeedIds" to t.str("newsFeedIds")),
            "alertDetails" to obj("immediateAlertTitle" to t.str("topicName"), "userId" to c.uid, "alertType" to 1, "topicId" to t.int("topicId"),
                "activeFlag" to 0, "internalRecipientsList" to emptyList<Any>(), "externalRecipientsList" to emptyList<Any>(),
                "showSyndication" to false, "topicName" to t.str("topicName"), "showAutomatedTranscripts" to false))))
    }
    on("POST", A, "v1.0/topics/immediate-alert") { c ->
        val details = c.obj.getAsJsonObject("alertDetails") ?: fail(400, "ERR0400", "alertDetails is required")
        val t = visibleTopic(c, details.int("topicId") ?: -1)
        if (details.str("immediateAlertTitle").isNullOrBlank()) fail(400, "ERR0400", "The alert needs a title")
        val known = deliverySet(c).map { it.str("userId") } + c.uid
        (details.get("internalRecipientsList") as? JsonArray)?.forEach {
            if (it.asString !in known) fail(400, "ERR0400", "Recipient ${it.asString} is not in your delivery set")
        }
        c.state.alerts[t.int("topicId")!!] = c.obj.deepCopy().apply { getAsJsonObject("filters")?.addProperty("savedSearchId", "alert-${t.int("topicId")}") }
        obj("success" to true, "data" to obj("topicDetails" to detail(t, c.uid)))
    }
    on("GET", W, "V1.0/iam/topics-notifications-details") { c ->
        obj("success" to true, "data" to visibleTopics(c).map { t ->
            val alert = c.state.alerts[t.int("topicId")]
            val details = alert?.getAsJsonObject("alertDetails")
            val filters = alert?.getAsJsonObject("filters")
            obj("topicId" to t.int("topicId"), "topicName" to t.str("topicName"), "isAdministrator" to isAdmin(t, c.uid),
                "ownerID" to t.int("ownerId"), "emailNotification" to (details?.int("activeFlag") == 1),
                "emailNotificationParams" to obj("isShared" to t.objects("topicShareDetails").isNotEmpty(),
                    "recipientCount" to ((details?.get("internalRecipientsList") as? JsonArray)?.size() ?: 0) +
                        ((details?.get("externalRecipientsList") as? JsonArray)?.size() ?: 0),
                    "filterCount" to listOf("authorIdList", "excludedAuthorIdList", "sourceIdList", "excludedSourceIdList", "mediaTypeIdList",
                        "sentimentTypes", "stateTextList").count { k -> filters?.get(k)?.let { !it.isJsonNull && it.toString().length > 2 } == true }))
        })
    }

    // topic push notifications (saved searches with is_notification, one switch per device token)
    on("POST", M, "v1.0/saved-search/saved-search-notification") { c ->
        val r = c.obj
        val t = visibleTopic(c, r.int("news_feed_ids") ?: -1)
        val config = r.getAsJsonObject("notification_config") ?: fail(400, "ERR0400", "notification_config is required")
        val s = c.state.pushSettings.firstOrNull { it.str("news_feed_ids") == t.str("topicId") && it.str("user_id") == c.uid }
            ?: obj("saved_search_id" to "push-${c.state.nextId()}", "news_feed_ids" to t.str("topicId"), "user_id" to c.uid,
                "customer_number" to c.me.str("customerNumber"), "_tokens" to JsonObject()).also { c.state.pushSettings += it }
        s.addProperty("title", r.str("title") ?: t.str("topicName"))
        s.addProperty("saved_search_type", r.str("saved_search_type") ?: "feeds")
        s.getAsJsonObject("_tokens").addProperty(config.str("token_id") ?: fail(400, "ERR0400", "token_id is required"), config.bool("active"))
        s.addProperty("is_notification", r.bool("is_notification") && s.getAsJsonObject("_tokens").entrySet().any { it.value.asBoolean })
        obj("saved_search_id" to s.str("saved_search_id"), "notification_config" to config)
    }
    on("DELETE", M, "v1.0/saved-search/saved-search-notification") { c ->
        val s = c.state.pushSettings.firstOrNull { it.str("saved_search_id") == c.need("saved_search_id") && it.str("user_id") == c.uid }
            ?: fail(404, "ERR0404", "Notification setting not found")
        val tokens = s.getAsJsonObject("_tokens")
        tokens.addProperty(c.need("token_id"), false)
        s.addProperty("is_notification", tokens.entrySet().any { it.value.asBoolean })
        obj("saved_search_id" to s.str("saved_search_id"), "notification_config" to obj("token_id" to c.q("token_id"), "active" to false))
    }

    // user preferences: read with POST (a list of keys, or all), write with PUT (merged key by key)
    on("POST", A, "v1.0/settings/user-preference") { c ->
        val keys = (c.body as? JsonArray)?.map { it.asString }.orEmpty()
        val p = prefs(c)
        obj("success" to true, "data" to if (keys.isEmpty()) p else JsonObject().apply { keys.forEach { k -> p.get(k)?.let { add(k, it) } } })
    }
    on("PUT", A, "v1.0/settings/user-preference") { c ->
        val stored = c.state.preferences.getOrPut(c.uid) { JsonObject() }
        c.obj.entrySet().filter { !it.value.isJsonNull }.forEach { (k, v) ->
            if (k == "topicsLastVisitedDate" && stored.has(k)) v.asJsonObject.entrySet().forEach { stored.getAsJsonObject(k).add(it.key, it.value) }
            else stored.add(k, v)
        }
        mapOf("success" to true)
    }
}

/** The items of a topic: its briefs, keywords and filters, plus items added to it, less items taken out. */
internal fun topicItems(state: ServerState, t: JsonObject): List<Item> {
    val briefs = ids(t.str("newsFeedIds"))
    val states = ids(t.str("stateIdList")).mapNotNull { id -> state.locations.firstOrNull { it.int("stateId") == id }?.str("state") }
    val sentiments = t.str("sentimentTypes").orEmpty().lowercase().split(',').filter { it.isNotBlank() }
    fun idsOf(key: String) = t.objects(key).mapNotNull { it.str("id")?.toIntOrNull() }
    val added = t.getAsJsonArray("_added").map { it.asLong }
    val excluded = t.getAsJsonArray("_excluded").map { it.asLong }
    return state.items.filter { i ->
        i.id in added || ((briefs.isEmpty() || i.brief in briefs) && matches(t.str("searchText"), i.text) &&
            ofTypes(i, ids(t.str("mediaTypeIdList"))) && (states.isEmpty() || i.state in states) &&
            (sentiments.isEmpty() || i.sentiment.lowercase() in sentiments) &&
            idsOf("sourceIdList").let { it.isEmpty() || i.outletId in it } && i.outletId !in idsOf("excludedSourceIdList") &&
            idsOf("commentatorList").let { it.isEmpty() || i.authorId in it } && i.authorId !in idsOf("excludedCommentatorIdList"))
    }.filter { it.id !in excluded }
}

internal fun StandInServer.pushSettingsOf(c: Call) = c.state.pushSettings.filter { it.str("user_id") == c.uid && it.bool("is_notification") }
    .map { obj("news_feed_ids" to it.str("news_feed_ids"), "customer_number" to it.str("customer_number"), "user_id" to it.str("user_id"),
        "is_notification" to true, "saved_search_id" to it.str("saved_search_id")) }

private fun isAdmin(t: JsonObject, uid: String) =
    t.str("ownerId") == uid || t.objects("topicShareDetails").any { it.str("userId") == uid && it.bool("isAdministrator") }

private fun groupOf(t: JsonObject, uid: String) = if (t.str("ownerId") == uid) t.int("topicGroupId") ?: -1 else t.int("_groupOf$uid") ?: -1

private fun visibleTopics(c: Call) = c.state.topics.values.filter { t ->
    t.str("ownerId") == c.uid || t.objects("topicShareDetails").any { it.str("userId") == c.uid }
}

private fun visibleTopic(c: Call, id: Int) = visibleTopics(c).firstOrNull { it.int("topicId") == id } ?: fail(404, "ERR0404", "Topic $id not found")

private fun adminTopic(c: Call, id: Int?) = visibleTopic(c, id ?: -1).also {
    if (!isAdmin(it, c.uid)) fail(400, "ERR0403", "Only an administrator of this topic can change it")
}

/** TopicDetail as the user sees it. */
private fun detail(t: JsonObject, uid: String) = t.public().apply {
    addProperty("isAdministrator", isAdmin(t, uid)); addProperty("topicGroupId", groupOf(t, uid))
}

/** Applies a TopicCreateRequest or TopicUpdateRequest: names are unique per user, keywords must be valid. */
private fun writeTopic(c: Call, t: JsonObject, r: JsonObject) {
    val name = r.str("topicName")?.trim().orEmpty()
    if (name.isEmpty()) fail(400, "ERR0400", "Please enter a topic name")
    if (visibleTopics(c).any { it !== t && it.str("topicName").equals(name, true) }) fail(400, "ERR0064", "A topic named $name already exists")
    val text = r.str("searchText").orEmpty()
    if (text.isNotBlank() || ids(r.str("newsFeedIds")).isEmpty()) keywordProblem(text)?.let { keywordFail(it) }
    t.addProperty("topicName", name)
    t.addProperty("searchText", text)
    for (k in listOf("newsFeedIds", "mediaTypeIdList", "stateIdList", "sentimentTypes")) t.addProperty(k, r.str(k).orEmpty())
    val contacts = contacts(c.state)
    val outlets = outlets(c.state)
    fun pick(all: List<JsonObject>, s: String?) = ids(s).map { id -> all.firstOrNull { it.str("id") == id.toString() } ?: fail(400, "ERR0400", "Unknown id $id") }
    t.add("sourceIdList", tree(pick(outlets, r.str("sourceIdList"))))
    t.add("excludedSourceIdList", tree(pick(outlets, r.str("excludedSourceIdList"))))
    t.add("commentatorList", tree(pick(contacts, r.str("commentatorList"))))
    t.add("excludedCommentatorIdList", tree(pick(contacts, r.str("excludedCommentatorIdList"))))
    val people = c.state.users + c.state.colleagues
    r.objects("topicShareDetails").takeIf { r.has("topicShareDetails") }?.let { shares ->
        t.add("topicShareDetails", tree(shares.filter { it.str("userId") != t.str("ownerId") }.map { s ->
            val who = people.firstOrNull { it.str("userId") == s.str("userId") } ?: fail(400, "ERR0400", "Unknown user ${s.str("userId")}")
            obj("userId" to s.int("userId"), "isAdministrator" to if (s.bool("isAdministrator")) 1 else 0,
                "displayName" to who.str("displayName"), "isNew" to t.objects("topicShareDetails").none { it.str("userId") == s.str("userId") })
        }))
    }
}

private fun keywordFail(message: String): Nothing =
    throw Fail(400, obj("success" to false, "data" to obj("valid" to false, "message" to message, "fields" to "searchText")))

/** Contacts (authors) of the items, as models/Contact.kt. */
private fun contacts(state: ServerState) = state.items.distinctBy { it.authorId }.sortedBy { it.author }.map {
    obj("contactId" to it.authorId.toString(), "id" to it.authorId, "commentatorName" to it.author, "contactName" to it.author, "name" to it.author)
}

/** Outlets of the items, as domain MediaOutlet. */
private fun outlets(state: ServerState) = state.items.distinctBy { it.outletId }.sortedBy { it.outlet }.map {
    obj("name" to it.outlet, "sourceName" to it.outlet, "id" to it.outletId.toString())
}

private fun deliverySet(c: Call) = (c.state.users + c.state.colleagues)
    .filter { it.int("deliverySetId") == c.me.int("deliverySetId") && it.str("userId") != c.uid }

private fun myGroups(c: Call) = c.state.groups.values.filter { it.str("userId") == c.uid }
private fun myGroup(c: Call, id: Int?) = myGroups(c).firstOrNull { it.int("topicGroupId") == id } ?: fail(404, "ERR0404", "Topic group $id not found")
private fun group(g: JsonObject) = obj("topicGroupId" to g.int("topicGroupId"), "groupName" to g.str("groupName"), "sourceGroupId" to g.str("sourceGroupId"))

private fun groupName(c: Call, name: String?, self: JsonObject?): String {
    val n = name?.trim().orEmpty()
    if (n.isEmpty()) fail(400, "ERR0400", "Please enter a group name")
    if (myGroups(c).any { it !== self && it.str("groupName").equals(n, true) }) fail(400, "ERR0064", "A group named $n already exists")
    return n
}

/** The user's preferences, with navbarSortOrder kept in step with the topics and groups the user has now. */
private fun prefs(c: Call): JsonObject {
    val p = c.state.preferences.getOrPut(c.uid) { JsonObject() }
    if (!p.has("topicsLastVisitedDate")) p.add("topicsLastVisitedDate", JsonObject())
    val topics = visibleTopics(c)
    val stored = p.objects("navbarSortOrder").filter { o ->
        if (o.str("type") == "TOPIC_GROUP") myGroups(c).any { it.int("topicGroupId") == o.int("id") } else topics.any { it.int("topicId") == o.int("id") }
    }.onEach { o -> if (o.str("type") == "TOPIC") topics.first { it.int("topicId") == o.int("id") }.let { o.add("groupId", tree(groupOf(it, c.uid).takeIf { g -> g >= 0 })) } }
    val missing = myGroups(c).filter { g -> stored.none { it.str("type") == "TOPIC_GROUP" && it.int("id") == g.int("topicGroupId") } }
        .map { obj("id" to it.int("topicGroupId"), "label" to it.str("groupName"), "type" to "TOPIC_GROUP", "groupId" to null, "selected" to false) } +
        topics.filter { t -> stored.none { it.str("type") == "TOPIC" && it.int("id") == t.int("topicId") } }
            .map { obj("id" to it.int("topicId"), "label" to it.str("topicName"), "type" to "TOPIC", "groupId" to groupOf(it, c.uid).takeIf { g -> g >= 0 }, "selected" to false) }
    p.add("navbarSortOrder", tree(stored + missing))
    return p
}
