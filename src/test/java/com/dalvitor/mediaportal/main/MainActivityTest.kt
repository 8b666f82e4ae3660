/*
 * Signs in, launches `MainActivity`, and checks its bottom navigation and its message helpers.
 * `screen` reads the navigation host's primary fragment, which is the tab on display. The main
 * looper is idled after each tab change so the fragment transaction has run before the screen is
 * read.
 */
package com.dalvitor.mediaportal.main

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.StandInTest
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.dalvitor.mediaportal.presentation.main.reports.ReportsFragment
import com.dalvitor.mediaportal.presentation.main.today.TodayFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : StandInTest() {

    /**
     * Stores a session first, so the activity starts signed in.
     */
    private fun start(): MainActivity {
        signIn()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun MainActivity.screen() =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment

    /**
     * Collects the text of every `TextView` under `v`, depth first, so a message can be found
     * anywhere in the window.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())

    @Test
    fun opensOnTodayAndTheBottomNavigationSwitchesTabs() {
        val activity = start()
        val tabs = activity.findViewById<BottomNavigationView>(R.id.bottom_nav)
        assertTrue(activity.screen() is TodayFragment)
        assertEquals(R.id.todayFragment, tabs.selectedItemId)

        tabs.selectedItemId = R.id.reportsFragment
        // Runs the pending navigation before the screen is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.screen() is ReportsFragment)
        // On Reports the activity's action bar is hidden.
        assertFalse(activity.supportActionBar!!.isShowing) // the tab's own toolbar is its one title bar

        tabs.selectedItemId = R.id.todayFragment
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.screen() is TodayFragment)
        // Back on Today the activity's action bar shows again.
        assertTrue(activity.supportActionBar!!.isShowing)
    }

    @Test
    fun messagesShowTheirText() {
        val activity = start()
        activity.showSuccessMessage("Report saved", isSnack = true)
        shadowOf(Looper.getMainLooper()).idle()
        // The snack text is searched for in the whole decor view.
        assertTrue("Report saved" in texts(activity.window.decorView))

        activity.showToast("Report created")
        // A toast is read through `ShadowToast`, not the view tree.
        assertEquals("Report created", ShadowToast.getTextOfLatestToast())
    }
}
