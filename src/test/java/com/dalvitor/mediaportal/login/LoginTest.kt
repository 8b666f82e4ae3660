/*
 * Drives the app through Robolectric from the splash to the login screen, then signs in two ways
 * against the server whose recorded state, `server.state`, the tests read and alter. Each test
 * calls `loginScreen` first: it sets an Android ID, then follows the splash to the activity it
 * opens. Both tests end through `signedIn`, which checks the stored profile and token and steps
 * into onboarding. They then call `onboardedIntoMain`, which compares the subscription POST count
 * taken before the last onboarding click with the count after it.
 */
package com.dalvitor.mediaportal.login

import android.app.Activity
import android.provider.Settings
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import app.storage.PreferenceStore
import app.util.isValidEmail
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.StandInTest
import com.dalvitor.mediaportal.await
import com.dalvitor.mediaportal.awaitTrue
import com.dalvitor.mediaportal.nextActivity
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.dalvitor.mediaportal.presentation.onBoarding.OnBoardingActivity
import com.dalvitor.mediaportal.presentation.splash.SplashActivity
import com.dalvitor.mediaportal.standin.Otp
import com.dalvitor.mediaportal.standin.StandInServer.Companion.EMAIL
import com.dalvitor.mediaportal.standin.StandInServer.Companion.PASSWORD
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.Instant

/** Jobs: sign in with user name and password, and with a code e-mailed to the user, from a fresh start, then onboarding into main. */
@RunWith(RobolectricTestRunner::class)
class LoginTest : StandInTest() {
    /**
     * A getter, so each use reads the application of the current Robolectric run.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private fun loginScreen(): Activity {
        // Written before the splash activity is built, so the value is in place for everything the
        // splash and the login screen do.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")  // null under Robolectric
        return nextActivity(Robolectric.buildActivity(SplashActivity::class.java).setup().get())
    }
    /**
     * The block yields null while the view is missing or hidden, and yields the view once it is
     * shown, so clicks only go to views the screen has revealed.
     */
    private fun <T : View> Activity.shown(id: Int) = await { findViewById<T>(id)?.takeIf { it.isShown } }
    /**
     * Yields the error text of the given `TextInputLayout` once one is set; a null error means no
     * message yet.
     */
    private fun Activity.errorOf(layout: Int) = await { findViewById<TextInputLayout>(layout).error?.toString() }
    /**
     * Checks that the session was stored (user ID 1001 and a non-empty access token), then taps
     * Start and waits for Next, leaving the caller on the onboarding pages.
     */
    private fun signedIn(next: Activity) {
        assertTrue(next is OnBoardingActivity)  // a first sign-in on this device goes through onboarding
        val store = PreferenceStore(app)
        assertEquals("1001", store.getUserProfile()!!.userID)
        assertTrue(store.getAccessToken()!!.token.isNotEmpty())
        next.shown<View>(R.id.btnStart).performClick()
        next.shown<View>(R.id.btnNext)
    }
    /**
     * Counts POST requests to the device subscription endpoint in the server's request log;
     * callers take the count before the last onboarding click and expect one more after it.
     */
    private fun subscriptionPosts() = server.state.requests.count { it.startsWith("POST /") && "user-device-subscription" in it }
    private fun onboardedIntoMain(onboarding: Activity, posts: Int, active: Boolean) {
        assertTrue(nextActivity(onboarding) is MainActivity)
        assertTrue(PreferenceStore(app).isOnboardingComplete())
        awaitTrue { subscriptionPosts() == posts + 1 }  // the notification choice reached the server
        // `single()` fails unless exactly one device is registered, so signing in must not leave a
        // second device entry.
        assertEquals(active, server.state.devices.values.single().active)
    }

    @Test
    fun passwordLoginShowsTheServersAnswerThenSignsIn() {
        // A wrong password first: the server's refusal shows as the password field's error, and
        // the screen stays on login.
        val login = loginScreen()
        login.shown<EditText>(R.id.emailTextInputEditText).setText(EMAIL)
        login.shown<EditText>(R.id.passwordTextInputEditText).setText("wrong")
        login.shown<View>(R.id.btnLogin).performClick()
        assertEquals(app.getString(R.string.credentials_invalid_message), login.errorOf(R.id.passwordTextInputLayout))

        // The same form, now with the right password, moves on to the next activity.
        login.shown<EditText>(R.id.passwordTextInputEditText).setText(PASSWORD)
        login.shown<View>(R.id.btnLogin).performClick()
        val onboarding = nextActivity(login)
        signedIn(onboarding)
        // Welcome, three pages, then the notification choice turned off
        onboarding.shown<View>(R.id.btnNext).performClick()
        onboarding.shown<View>(R.id.btnNext).performClick()
        // After two Next taps the pager is on its last page, where Next is hidden.
        assertFalse(onboarding.findViewById<View>(R.id.btnNext).isShown)
        // The switch starts on; turning it off is what makes the device record inactive at the
        // end.
        onboarding.shown<CompoundButton>(R.id.notificationSwitcher).apply { assertTrue(isChecked) }.isChecked = false
        // Taken before Got it, so exactly one more subscription POST is expected after the tap.
        val posts = subscriptionPosts()
        onboarding.shown<View>(R.id.btnGotIt).performClick()
        onboardedIntoMain(onboarding, posts, active = false)
    }

    @Test
    fun anAddressWithAHyphenBeforeTheAtSignIsValid() {
        // A hyphen in the local part must pass the app's address check.
        assertTrue("anna-reader@example.com".isValidEmail())
    }

    @Test
    fun emailCodeLoginChecksTheAddressResendsAndSignsIn() {
        // Finds live threads of the keyboard focus watcher by class name; comparing the set before
        // and after `loginScreen` isolates the threads the password screen started.
        fun watchers() = Thread.getAllStackTraces().keys.filter { it.javaClass.name == "app.util.KeyboardFocusWatcher\$MonitorThread" }
        val earlier = watchers()
        val login = loginScreen()
        // Set difference: only watchers that appeared while the login screen opened.
        val passwordScreens = watchers() - earlier
        login.shown<View>(R.id.tvSignInWithoutPassword).performClick()
        login.shown<View>(R.id.tl_email)
        awaitTrue { passwordScreens.isNotEmpty() && passwordScreens.none { it.isAlive } }  // the closed screen's keyboard watcher ends
        // An empty address and one with nothing after the at sign both get the same inline error.
        for (address in listOf("", "anna.reader@")) {
            login.shown<EditText>(R.id.emailTextInputEditText).setText(address)
            login.shown<View>(R.id.btnLogin).performClick()
            assertEquals(app.getString(R.string.email_address_incorrect), login.errorOf(R.id.tl_email))
        }
        assertFalse(server.state.requests.any { "nopass-request" in it })  // refused before any request

        login.shown<EditText>(R.id.emailTextInputEditText).setText(EMAIL)
        login.shown<View>(R.id.btnLogin).performClick()
        // The code screen shows the address the code was sent to.
        assertEquals(EMAIL, login.shown<TextView>(R.id.tvDeviceId).text.toString())

        // A resend 28 s after the first code: the server asks to wait 2 s more, the button shows the error, then counts down.
        val otps = server.state.otps
        // Replaces the newest code with a copy that keeps its email, code and device but is dated
        // 28 seconds ago.
        otps.last().let { otps[otps.lastIndex] = Otp(it.email, it.code, it.deviceId, Instant.now().minusSeconds(28)) }
        val resend = login.shown<TextView>(R.id.btnResend)
        resend.performClick()
        // The error label shows first; within 5 000 ms the button must read Resend again and be
        // enabled, so the 2 s wait has to run out in that time.
        await { resend.takeIf { it.text == app.getString(R.string.error) } }
        await(5_000) { resend.takeIf { it.text == app.getString(R.string.resend) && it.isEnabled } }

        val code = login.shown<EditText>(R.id.pinInputText)
        // A wrong code gets the inline auth-code error rather than a field error.
        code.setText("000000")
        login.shown<View>(R.id.btnLogin).performClick()
        assertEquals(app.getString(R.string.invalid_auth_code_error), login.shown<TextView>(R.id.inlineErrorText).text.toString())

        // `lastOtp` gives the newest code for the address, here the one issued by the resend.
        code.setText(server.lastOtp(EMAIL))
        login.shown<View>(R.id.btnLogin).performClick()
        val onboarding = nextActivity(login)
        signedIn(onboarding)
        val posts = subscriptionPosts()
        onboarding.shown<View>(R.id.btnSkip).performClick()  // Skip ends onboarding as Got it does
        onboardedIntoMain(onboarding, posts, active = true)
    }
}
