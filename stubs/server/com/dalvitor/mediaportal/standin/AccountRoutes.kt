// Stand-in for the app's server (test code in stubs/server): start-up, sign-in, profile, permissions, devices.
package com.dalvitor.mediaportal.standin

import com.google.gson.JsonObject
import java.time.Duration
import java.time.Instant

private val EMAIL_FORMAT = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
private const val RESEND_SECONDS = 30L

internal fun StandInServer.accountRoutes() {
    on("GET", M, "v1.0/bootstrap", auth = false) { c ->
        com.google.gson.JsonParser.parseString(c.state.bootstrap.toString().replace("{server}", url))
    }

    // e-mail code: request, then sign in with it
    on("POST", M, "v1.0/iam/nopass-request", auth = false) { c ->
        val email = c.obj.str("email").orEmpty().trim()
        if (!EMAIL_FORMAT.matches(email)) fail(400, "NPL003", "The email address is incorrect")
        val matching = c.state.users.filter { it.str("email").equals(email, true) }
        if (matching.isEmpty()) fail(404, "NPL008", "The email address is not recognised")
        c.state.otps.lastOrNull { it.email.equals(email, true) }?.let { last ->
            val wait = RESEND_SECONDS - Duration.between(last.sentAt, Instant.now()).seconds
            if (wait > 0) fail(400, "NPL011", "Please wait $wait seconds before requesting a new code")
        }
        val code = (100000 + (Math.random() * 900000).toInt()).toString()
        val otp = Otp(email, code, c.obj.str("device_id").orEmpty(), Instant.now()).also { c.state.otps += it }
        println("stand-in server: passcode $code e-mailed to $email")
        val debug = c.obj.str("debug").let { it == "true" || it == "1" }
        obj("message" to "A passcode was sent to $email", "content" to obj("id" to "otp-${c.state.otps.size}", "email" to email,
            "users" to matching.map { u ->
                obj("userID" to u.int("userId"), "userName" to u.str("userName"), "deliverySetID" to u.int("deliverySetId"),
                    "deliverySetName" to u.str("deliverySetName"), "email" to u.str("email"), "customerNumber" to u.str("customerNumber"),
                    "authCode" to if (debug) otp.code.toLong() else 0L)
            }))
    }
    on("POST", M, "v1.0/iam/nopass-login", auth = false) { c ->
        val email = c.obj.str("email").orEmpty().trim()
        if (!EMAIL_FORMAT.matches(email)) fail(400, "NPL003", "The email address is incorrect")
        val user = c.state.user(email) ?: fail(404, "NPL008", "The email address is not recognised")
        val otp = c.state.otps.lastOrNull { it.email.equals(email, true) && !it.used }
        if (otp == null || otp.code != c.obj.str("auth_code")?.trim()) fail(400, "NPL013", "Invalid authcode")
        if (otp.expired) fail(400, "NPL013", "authcode has expired")
        val device = c.obj.str("device_id").orEmpty()
        if (otp.deviceId.isNotEmpty() && device.isNotEmpty() && device != otp.deviceId) fail(400, "NPL007", "The device id does not match")
        otp.used = true
        signIn(c, user)
    }
    on("POST", M, "v1.0/iam/login", auth = false) { c ->
        val name = c.obj.str("username").orEmpty().trim()
        val user = c.state.users.firstOrNull { it.str("email").equals(name, true) || it.str("userName").equals(name, true) }
        if (user == null || user.str("password") != c.obj.str("password")) fail(401, "ERR0000", "ERR0000")
        signIn(c, user)
    }

    // who the user is and what they may do
    on("GET", M, "v1.0/iam/get-user-permission") { c -> c.me["permissions"] }
    on("GET", M, "v1.0/setting/get-google-tag-manager-layer-data") { c ->
        c.me.getAsJsonObject("profile").deepCopy().apply { addProperty("userid", c.uid) }
    }
    on("GET", M, "v1.0/iam/account-manager-contact") { c -> c.me["accountManager"] }
    on("GET", M, "v1.0/iam/is-user-active") { c ->
        val user = c.state.users.firstOrNull { it.str("userId") == c.need("userId") } ?: fail(404, "NPL014", "User not found")
        obj("isActive" to user.bool("active"))
    }
    on("GET", M, "v1.0/monitor/coverage-options") { c -> obj("brief_id_list" to c.me.getAsJsonArray("briefs").joinToString(",")) }
    on("POST", M, "v1.0/iam/user-details") { c -> obj("subscriptions" to c.me["providers"]) }
    on("POST", W, "v1.0/iam/user-details") { c ->
        obj("roles" to c.me["roles"], "permissions" to c.me["webPermissions"], "mobileTopicStatus" to c.me.int("mobileTopicStatus"))
    }
    on("PUT", W, "v1.0/setting/update-mobile-migration-state") { c ->
        c.me.addProperty("mobileTopicStatus", c.obj.int("mobileTopicStatus") ?: fail(400, "ERR0400", "mobileTopicStatus is required"))
        obj("success" to true)
    }

    // third-party content subscriptions (AFR)
    on("PUT", M, "v1.0/setting/user-settings") { c ->
        val email = c.obj.str("afr_subscriber_email").orEmpty().trim()
        if (email.isNotEmpty() && !EMAIL_FORMAT.matches(email)) fail(400, "ERR0400", "The subscriber email address is incorrect")
        c.me.objects("providers").filter { it.str("provider") == "AFR" }.forEach { it.addProperty("subscriberId", email) }
        obj("data" to obj("subscriptions" to c.me["providers"]))
    }
    on("POST", M, "v1.0/subscription/status") { c ->
        obj("success" to true, "data" to c.list.map { it.asJsonObject }.map { p ->
            val held = c.me.objects("providers").firstOrNull { it.str("provider") == p.str("provider") }
            val active = held != null && held.str("subscriberId").orEmpty().isNotEmpty() && held.str("subscriberId") == p.str("subscriberId")
            obj("provider" to p.str("provider"), "subscriberId" to p.str("subscriberId"), "status" to active,
                "message" to if (active) "Subscription active" else "No active subscription for this subscriber")
        })
    }

    // push devices: one master switch per device and one per feed
    on("GET", M, "v1.0/subscriptions/user-device-subscription") { c -> subscription(c, device(c, c.q("token_id").orEmpty())) }
    on("POST", M, "v1.0/subscriptions/user-device-subscription") { c ->
        subscription(c, applySubscription(c, c.obj))
    }
    on("POST", M, "v1.0/subscriptions/bulk-subscriptions") { c ->
        c.list.forEach { applySubscription(c, it.asJsonObject) }
    }
}

private fun StandInServer.signIn(c: Call, user: JsonObject): JsonObject {
    if (!user.bool("active")) fail(404, "NPL014", "User not found")
    c.state.logins.getOrPut(user.str("userId")!!) { mutableListOf() } += Instant.now()
    val access = token(user, Duration.ofDays(1))
    val refresh = token(user, Duration.ofDays(30))
    return obj("message" to "Login successful", "user_name" to user.str("userName"), "user_id" to user.int("userId"),
        "access_token" to access, "refresh_token" to refresh, "token" to access)
}

private fun device(c: Call, token: String) = c.state.devices.getOrPut(token) { Device(token, c.uid) }.also { it.userId = c.uid }

private fun applySubscription(c: Call, r: JsonObject): Device {
    val device = device(c, r.str("token_id") ?: fail(400, "ERR0400", "token_id is required"))
    val active = r.bool("active")
    val feed = r.str("business_flow_id")
    if (feed.isNullOrEmpty()) device.active = active
    else {
        if (c.state.feeds.none { it.str("saved_search_id") == feed }) fail(404, "ERR0404", "Feed $feed not found")
        device.feeds[feed] = active
    }
    return device
}

private fun subscription(c: Call, d: Device) = obj("user_subscription" to obj("active" to d.active),
    "business_flows" to c.state.feeds.filter { it.str("user_id") == c.uid }.map { f ->
        obj("business_flow_id" to f.str("saved_search_id"), "title" to f.str("title"), "active" to (d.feeds[f.str("saved_search_id")] ?: false))
    })
