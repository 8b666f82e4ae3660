// Stand-in for the app's server (test code in stubs/server): the HTTP part, routing, tokens and JSON helpers.
package com.dalvitor.mediaportal.standin

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.net.InetAddress
import java.time.Duration
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64

/**
 * A stand-in for the app's server: one in-process HTTP server on 127.0.0.1 that answers the seven Retrofit
 * services (NetworkService, TopicsNetworkService, DalvitorWebServices, WebNetworkService,
 * PlaylistDalvitorWebServices, DalvitorReportsWebServices, URLShortenerNetworkService) from in-memory state
 * seeded by `seed.json` beside this file.
 *
 * Use:
 * ```
 * val server = StandInServer()
 * System.setProperty("dalvitor.server", server.start())   // "http://127.0.0.1:PORT/"; before the app starts
 * ... log in with StandInServer.EMAIL / StandInServer.PASSWORD, or by e-mail code: server.lastOtp(EMAIL)
 * assertTrue(server.state.topics.values.any { it.str("topicName") == "Wind" })   // what the app changed
 * server.stop()
 * ```
 * - [start] / [stop]; [url] is the base to put into `dalvitor.server`. Set it before Robolectric creates the
 *   application (in a `@BeforeClass`, as LaunchApp does): the Retrofit builders read it when the app starts.
 *   State lives as long as the server, so a test class that needs fresh state starts its own.
 * - [state]: everything the server holds (users, codes sent, devices, feeds, media items, topics, groups,
 *   alerts, preferences, reports, e-mails sent, compliance log, the request log); tests may read it and set it.
 * - [lastOtp]: the last one-time code sent to an e-mail address. [tokenFor]: a signed-in access token for a
 *   seed user, for tests that start with a stored session.
 * - Seed users: [EMAIL] / [PASSWORD] (Anna Reader, userId 1001) and [EMAIL2] / [PASSWORD2] (Ben Writer, 1002).
 *
 * Routing: the app calls `<url><original host>/<relative path>`; the first path segment picks the host
 * (mobile.prod.company.example, api.company.example, api.webapp.example, playlist.company.example,
 * short-url-api.apps.company.example, web.newsviewer.example, thumbs.newsviewer.example), then method and path.
 * Every call but bootstrap, login and the files it hands out needs `Authorization: Bearer <token>`.
 * Errors are `{"code","message"}` with 400/401/404/500; a rejected keyword is
 * `{"success":false,"data":{"valid":false,"message","fields"}}`. Absolute URLs it hands out point back at itself.
 */
class StandInServer(seed: String = "seed.json") {
    val state = ServerState(JsonParser.parseString(
        StandInServer::class.java.getResourceAsStream(seed)!!.bufferedReader().readText()).asJsonObject)
    private val web = MockWebServer()
    private val routes = mutableListOf<Route>()

    /** The base URL of the running server, e.g. `http://127.0.0.1:43210/`. */
    var url: String = ""
        private set

    init {
        accountRoutes(); feedRoutes(); topicRoutes(); reportRoutes()
    }

    /** Starts on a free port of 127.0.0.1 and returns the value for the System property `dalvitor.server`. */
    fun start(): String {
        web.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = handle(request)
        }
        web.start(InetAddress.getByName("127.0.0.1"), 0)
        url = "http://127.0.0.1:${web.port}/"
        return url
    }

    fun stop() = web.shutdown()

    /** The last one-time code sent to [email], or null. */
    fun lastOtp(email: String): String? = synchronized(state) { state.otps.lastOrNull { it.email.equals(email, true) }?.code }

    /** An access token for the user with this e-mail, valid for a day. */
    fun tokenFor(email: String): String = synchronized(state) { token(state.user(email)!!, Duration.ofDays(1)) }

    companion object {
        const val EMAIL = "anna.reader@example.com"
        const val PASSWORD = "Reader#2024"
        const val EMAIL2 = "ben.writer@example.com"
        const val PASSWORD2 = "Writer#2024"
    }

    internal fun on(method: String, host: String, pattern: String, auth: Boolean = true, handler: (Call) -> Any?) {
        routes += Route(method, host, pattern.split('/'), auth, handler)
    }

    /** An absolute URL on this server for the original [host]. */
    internal fun link(host: String, path: String) = "$url$host/$path"

    private fun handle(request: RecordedRequest): MockResponse = synchronized(state) {
        val httpUrl = request.requestUrl!!
        val segments = httpUrl.pathSegments.filter { it.isNotEmpty() }
        val body = request.body.readUtf8()
        state.requests += "${request.method} ${httpUrl.encodedPath}${httpUrl.encodedQuery?.let { "?$it" }.orEmpty()} $body".trim()
        try {
            val host = segments.firstOrNull().orEmpty()
            val path = segments.drop(1)
            val route = routes.firstOrNull { it.method == request.method && it.host == host && it.matches(path) }
                ?: fail(404, "ERR0404", "No endpoint ${request.method} ${segments.joinToString("/")}")
            val user = userOf(request.getHeader("Authorization"))
            if (route.auth && user == null) fail(401, "401", "The access token is missing, invalid or has expired")
            val call = Call(this, httpUrl, path, body, user)
            route.pattern.forEachIndexed { i, p -> if (p.startsWith("{")) call.params[p.trim('{', '}')] = path[i] }
            when (val out = route.handler(call)) {
                is MockResponse -> out
                null, Unit -> json(200, JsonObject())
                else -> json(200, tree(out))
            }
        } catch (f: Fail) {
            json(f.status, f.body)
        } catch (e: Exception) {
            json(500, obj("code" to "ERR0500", "message" to e.toString()))
        }
    }

    private fun json(status: Int, body: JsonElement) = MockResponse().setResponseCode(status)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))

    /** A JWT with no signature; its payload carries `exp` and the `user` claim the app's JwtDecoder reads. */
    internal fun token(user: JsonObject, ttl: Duration): String {
        val claims = JsonObject()
        CLAIMS.forEach { key -> user.get(key)?.let { claims.add(key, it) } }
        val payload = obj("sub" to user.str("userId"), "iat" to Instant.now().epochSecond,
            "exp" to Instant.now().plus(ttl).epochSecond, "user" to claims)
        val enc = Base64.getUrlEncoder().withoutPadding()
        return enc.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray()) + "." +
            enc.encodeToString(payload.toString().toByteArray()) + "."
    }

    private fun userOf(header: String?): JsonObject? = try {
        val payload = JsonParser.parseString(String(Base64.getUrlDecoder()
            .decode(header!!.removePrefix("Bearer ").split('.')[1]))).asJsonObject
        if (payload["exp"].asLong > Instant.now().epochSecond) state.users.firstOrNull {
            it.str("userId") == payload.getAsJsonObject("user").str("userId")
        } else null
    } catch (e: Exception) {
        null
    }

    private class Route(val method: String, val host: String, val pattern: List<String>, val auth: Boolean, val handler: (Call) -> Any?) {
        /** "{name}" matches one segment, a last "**" any rest. */
        fun matches(path: List<String>): Boolean {
            val any = pattern.last() == "**"
            val fixed = if (any) pattern.dropLast(1) else pattern
            return (if (any) path.size >= fixed.size else path.size == fixed.size) &&
                fixed.indices.all { fixed[it].startsWith("{") || fixed[it].equals(path[it], ignoreCase = true) }
        }
    }
}

/** One request as a handler sees it. */
internal class Call(val server: StandInServer, private val httpUrl: HttpUrl, val path: List<String>, val bodyText: String, val user: JsonObject?) {
    val params = mutableMapOf<String, String>()
    val state get() = server.state
    val me: JsonObject get() = user!!
    val uid: String get() = me.str("userId")!!
    val body: JsonElement by lazy { if (bodyText.isBlank()) JsonNull.INSTANCE else JsonParser.parseString(bodyText) }
    val obj: JsonObject get() = body as? JsonObject ?: fail(400, "ERR0400", "A JSON object body is required")
    val list: JsonArray get() = body as? JsonArray ?: fail(400, "ERR0400", "A JSON array body is required")
    fun q(name: String): String? = httpUrl.queryParameter(name)
    fun need(name: String): String = q(name)?.takeIf { it.isNotBlank() } ?: fail(400, "ERR0400", "Query parameter $name is required")
}

internal class Fail(val status: Int, val body: JsonElement) : RuntimeException()

internal fun fail(status: Int, code: String, message: String): Nothing = throw Fail(status, obj("code" to code, "message" to message))

internal const val M = "mobile.prod.company.example"
internal const val A = "api.company.example"
internal const val W = "api.webapp.example"
internal const val P = "playlist.company.example"
internal const val S = "short-url-api.apps.company.example"
internal const val WEB = "web.newsviewer.example"
internal const val THUMBS = "thumbs.newsviewer.example"

/** The claims of models/User.kt, read by app/util/JwtDecoder. */
private val CLAIMS = listOf("userId", "email", "userName", "displayName", "customerNumber", "accountTeamEmail",
    "accountManagerEmail", "timeZone", "timeID", "currency", "currencyPrefix", "userLanguageID", "countryID", "country",
    "UserLocale", "isSEAUser", "culture_name")

internal val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

internal fun tree(v: Any?): JsonElement = when (v) {
    null -> JsonNull.INSTANCE
    is JsonElement -> v
    is Iterable<*> -> JsonArray().apply { v.forEach { add(tree(it)) } }
    is Map<*, *> -> JsonObject().apply { v.forEach { (k, x) -> add(k.toString(), tree(x)) } }
    else -> gson.toJsonTree(v)
}

internal fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply { pairs.forEach { (k, v) -> add(k, tree(v)) } }

internal fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }
    ?.let { if (it.isJsonPrimitive) it.asString else it.toString() }

internal fun JsonObject.int(key: String): Int? = str(key)?.toDoubleOrNull()?.toInt()
internal fun JsonObject.bool(key: String): Boolean = str(key).let { it == "true" || it == "1" }
internal fun JsonObject.objects(key: String): List<JsonObject> =
    (get(key) as? JsonArray)?.mapNotNull { it as? JsonObject }.orEmpty()

/** Copy without the keys that start with "_" (the server's own bookkeeping). */
internal fun JsonObject.public(): JsonObject = JsonObject().also { out ->
    entrySet().filter { !it.key.startsWith("_") }.forEach { out.add(it.key, it.value) }
}

/** "1,2, 3" to [1, 2, 3]. */
internal fun ids(s: String?): List<Int> = s.orEmpty().split(',').mapNotNull { it.trim().toIntOrNull() }

/** Dates as the app sends them: ISO with "+10:00", "+1000" or "Z", or without zone (UTC), or epoch millis. */
internal fun parseTime(s: String?): Instant? {
    if (s.isNullOrBlank()) return null
    s.toLongOrNull()?.let { return Instant.ofEpochMilli(it) }
    for (p in listOf("yyyy-MM-dd'T'HH:mm:ss[.SSS]XXX", "yyyy-MM-dd'T'HH:mm:ss[.SSS]Z")) {
        try { return OffsetDateTime.parse(s, DateTimeFormatter.ofPattern(p)).toInstant() } catch (e: Exception) {}
    }
    return try {
        java.time.LocalDateTime.parse(s.removeSuffix("Z").take(19)).toInstant(ZoneOffset.UTC)
    } catch (e: Exception) {
        try { java.time.LocalDate.parse(s.take(10)).atStartOfDay().toInstant(ZoneOffset.UTC) } catch (e: Exception) { null }
    }
}

/** "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" in UTC, the form the app's mappers parse. */
internal fun iso(t: Instant): String = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(t)

/** "yyyy-MM-dd'T'HH:mm:ssZ" (offset "+0000"), which the app parses on Android and on the JVM. */
internal fun isoOffset(t: Instant): String = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ").withZone(ZoneOffset.UTC).format(t)

/** "yyyy-MM-dd,hh:mm a", the reports' form. */
internal fun reportTime(t: Instant): String =
    DateTimeFormatter.ofPattern("yyyy-MM-dd,hh:mm a", java.util.Locale.ENGLISH).withZone(ZoneOffset.UTC).format(t)

internal fun file(contentType: String, bytes: ByteArray) =
    MockResponse().setResponseCode(200).setHeader("Content-Type", contentType).setBody(Buffer().write(bytes))

internal fun html(title: String, lines: List<String>) = file("text/html; charset=utf-8",
    ("<html><head><title>$title</title></head><body><h1>$title</h1>" +
        lines.joinToString("") { "<p>$it</p>" } + "</body></html>").toByteArray())

/** A one-page PDF with [lines] of text. */
internal fun pdf(title: String, lines: List<String>): MockResponse {
    val text = (listOf(title) + lines).mapIndexed { i, l ->
        "BT /F1 ${if (i == 0) 16 else 10} Tf 40 ${800 - i * 18} Td (${l.replace(Regex("[()\\\\]"), " ")}) Tj ET"
    }.joinToString("\n")
    val objects = listOf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
        "<< /Length ${text.length} >>\nstream\n$text\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")
    val out = StringBuilder("%PDF-1.4\n")
    val offsets = objects.mapIndexed { i, o -> out.length.also { out.append("${i + 1} 0 obj\n$o\nendobj\n") } }
    val xref = out.length
    out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { out.append(String.format("%010d 00000 n \n", it)) }
    out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return file("application/pdf", out.toString().toByteArray(Charsets.ISO_8859_1))
}
