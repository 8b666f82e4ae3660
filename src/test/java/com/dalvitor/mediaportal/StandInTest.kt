package com.dalvitor.mediaportal

import app.mapper.UserProfileMapper2
import app.storage.PreferenceStore
import app.util.JwtDecoder
import com.dalvitor.mediaportal.domain.models.Token
import com.dalvitor.mediaportal.standin.StandInServer
import com.google.gson.Gson
import org.junit.AfterClass
import org.junit.BeforeClass
import org.robolectric.RuntimeEnvironment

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
