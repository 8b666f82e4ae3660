/*
 * Exercises the network layer as NetworkModule wires it, against a MockWebServer: how
 * HttpInterceptor and ErrorMapper turn error responses into ApplicationException, the bootstrap
 * rules of BootstrapRepository, and SessionInitializer's profile sync from a stored token. Each
 * test builds its service through service(), which points dalvitor.server at the mock server
 * before the module creates Retrofit. tearDown shuts the server and clears the property so later
 * tests start without it.
 */
package com.dalvitor.mediaportal.data

import android.util.Base64
import app.mapper.BootstrapMapper
import app.mapper.UserProfileMapper2
import app.modules.NetworkModule
import app.repository.BootstrapRepository
import app.startup2.SessionInitializer
import app.storage.PreferenceStore
import app.util.JwtDecoder
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.NetworkService
import com.dalvitor.mediaportal.data.network.error.ApplicationException
import com.dalvitor.mediaportal.data.network.error.ErrorMapper
import com.dalvitor.mediaportal.data.network.interceptor.HttpInterceptor
import com.dalvitor.mediaportal.domain.models.Token
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class NetworkRulesTest {
    private val server = MockWebServer()
    private val app = RuntimeEnvironment.getApplication()
    private val store = PreferenceStore(app)

    /** NetworkService as NetworkModule builds it, on the stand-in host given by dalvitor.server. */
    private fun service(): NetworkService {
        // Set before provideNetworkService runs, since the service takes its host from this
        // property.
        System.setProperty("dalvitor.server", server.url("/").toString())
        val module = NetworkModule()
        val gson = module.provideGson()
        val client = module.provideOkHttpClient(
            module.provideHttpLoggingInterceptor(), HttpInterceptor(store, gson, ErrorMapper(app), app)
        )
        return module.provideNetworkService(client, module.provideGsonConverterFactory(gson))
    }

    @After
    fun tearDown() {
        server.shutdown()
        System.clearProperty("dalvitor.server")
    }

    @Test
    fun serverErrorsMapToApplicationExceptionsByStatusAndCode() {
        val network = service()
        // The stored token expires a minute from now, so it is still valid and every request below
        // must carry it as a Bearer header.
        store.setAccessToken(Token("abc", Date(System.currentTimeMillis() + 60_000)))
        // Each case pairs a response with the expected errorCode and errorMessage: a known code
        // maps to a localized string, a keyword-validation body yields KeywordValidationError with
        // the server's own message, and a bare 503 falls back to the status as the code with the
        // generic message.
        val cases = listOf(
            MockResponse().setResponseCode(400).setBody("""{"code":"NPL003","message":"x"}""") to
                ("NPL003" to app.getString(R.string.email_address_incorrect)),
            MockResponse().setResponseCode(401).setBody("""{"code":"AUTH","message":"ERR0000"}""") to
                ("AUTH" to app.getString(R.string.credentials_invalid_message)),
            MockResponse().setResponseCode(400).setBody("""{"success":false,"data":{"valid":false,"message":"bad query"}}""") to
                ("KeywordValidationError" to "bad query"),
            MockResponse().setResponseCode(503) to ("503" to app.getString(R.string.generic_error))
        )
        for ((response, expected) in cases) {
            server.enqueue(response)
            // test().await() blocks until the Single ends; single() demands exactly one error, so
            // a success or several errors fail the test.
            val error = network.checkAppLaunch().test().await().errors().single() as ApplicationException
            assertEquals(expected.first, error.errorCode)
            assertEquals(expected.second, error.errorMessage)
            val request = server.takeRequest()
            // Every case hits the same bootstrap path with lang=en, whatever the response was.
            assertEquals("/mobile.prod.company.example/v1.0/bootstrap?lang=en", request.path)
            assertEquals("Bearer abc", request.getHeader("Authorization"))
        }
    }

    @Test
    fun bootstrapDecidesMaintenanceAndForcedUpdate() {
        val repository = BootstrapRepository(service(), BootstrapMapper())
        // Enqueues one bootstrap body with the given maintenance flag, minimum version and
        // unsupported list, then fetches and maps it synchronously.
        fun bootstrap(maintenance: Boolean, minimum: String, unsupported: String) = server.enqueue(
            MockResponse().setBody(
                """{"versioning":{"android":{"minimum_supported":"$minimum","unsupported":[$unsupported]}},
                "maintenance":{"is_maintenance_mode_active":$maintenance,"title":"T","message":"M"},
                "app_settings":{"content_urls":{"privacy_policy":"p","terms_and_conditions":"t"},
                "general":{"network_timeout":30,"max_feed_limit":5}}}"""
            )
        ).let { repository.getBootstrap().blockingGet() }

        val maintenance = bootstrap(true, "1.0.0", "")
        assertTrue(repository.isMaintenanceMode(maintenance))
        assertFalse(repository.isUpdateRequired(maintenance))
        // These outcomes compare the version strings with the version of the build under test, so
        // changing the app's version can change which cases require an update.
        val current = bootstrap(false, "3.4.9", "\"3.4.1\"")
        assertFalse(repository.isMaintenanceMode(current))
        assertFalse(repository.isUpdateRequired(current))
        assertTrue(repository.isUpdateRequired(bootstrap(false, "3.5.0", "")))
        assertTrue(repository.isUpdateRequired(bootstrap(false, "1.0.0", "\"3.4.10\"")))
    }

    @Test
    fun storedAccessTokenGivesTheSessionProfile() {
        // Builds a three-part token whose middle part is URL-safe Base64 JSON without padding or
        // wrapping; only that part carries the user and expiry.
        fun jwt(user: String) = "h." + Base64.encodeToString(
            """{"user":{"userId":"$user","email":"a@b.example","userName":"ann","displayName":"Ann"},"exp":4102444800}""".toByteArray(),
            Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
        ) + ".s"
        val session = SessionInitializer(store, JwtDecoder(NetworkModule().provideGson(), UserProfileMapper2()))

        store.setAccessToken(Token(jwt("u7"), Date(4102444800000)))
        // The profile is read back through a fresh PreferenceStore, so the check covers what was
        // written to preferences, not one instance's state.
        session.syncUserProfile()
        val profile = PreferenceStore(app).getUserProfile()!!
        assertEquals("u7", profile.userID)
        assertEquals(Date(4102444800000), profile.expireDate)
        // Notifications read as enabled after the first sync.
        assertTrue(store.isNotificationsEnabled())

        // A stored profile is kept; the token only fills a missing one.
        store.setAccessToken(Token(jwt("u8"), Date(4102444800000)))
        session.syncUserProfile()
        assertEquals("u7", PreferenceStore(app).getUserProfile()!!.userID)
    }
}
