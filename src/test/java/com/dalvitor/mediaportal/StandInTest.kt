package com.dalvitor.mediaportal

import app.mapper.UserProfileMapper2
import app.storage.PreferenceStore
import app.util.JwtDecoder
import com.dalvitor.mediaportal.domain.models.Token
import com.dalvitor.mediaportal.standin.StandInServer
import com.google.gson.Gson
import android.app.Activity
import android.os.Looper
import org.junit.AfterClass
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Base of the tests that run the app against the stand-in server: it starts once per test class, before Robolectric
 * creates the application, and `dalvitor.server` points every Retrofit service at it.
 */
abstract class StandInTest {
    companion object {
        lateinit var server: StandInServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = StandInServer()
            System.setProperty("dalvitor.server", server.start())
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            server.stop()
            System.clearProperty("dalvitor.server")
        }
    }

    /** Stores a session for [email] as login does: the access token and the profile decoded from it. */
    fun signIn(email: String = StandInServer.EMAIL) {
        val token = server.tokenFor(email)
        val profile = JwtDecoder(Gson(), UserProfileMapper2()).decode(token)!!
        PreferenceStore(RuntimeEnvironment.getApplication()).apply {
            setAccessToken(Token(token, profile.expireDate!!))
            setUserProfile(profile)
        }
    }
}

/** Runs the main looper (answers arrive on other threads) until [done] gives a value; fails after [timeoutMs]. */
fun <T : Any> await(timeoutMs: Long = 10_000, done: () -> T?): T {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        done()?.let { return it }
        if (System.currentTimeMillis() > end) throw AssertionError("timed out after $timeoutMs ms")
        Thread.sleep(20)
    }
}

/** Runs the main looper until [until] holds; fails after [timeoutMs]. */
fun awaitTrue(timeoutMs: Long = 10_000, until: () -> Boolean) {
    await(timeoutMs) { until().takeIf { it } }
}

/** Waits until [activity] starts another activity, then creates, starts and resumes that one as the system would. */
fun nextActivity(activity: Activity, timeoutMs: Long = 10_000): Activity {
    val intent = await(timeoutMs) { shadowOf(activity).nextStartedActivity }
    @Suppress("UNCHECKED_CAST")
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
}
