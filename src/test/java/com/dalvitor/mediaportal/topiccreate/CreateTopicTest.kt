package com.dalvitor.mediaportal.topiccreate

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import app.topics.TopicViewModel
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.StandInTest
import com.dalvitor.mediaportal.presentation.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CreateTopicTest : StandInTest() {

    private lateinit var activity: MainActivity

    private fun await(until: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(100)
        }
        throw AssertionError("timed out")
    }

    private fun view(id: Int): View = activity.findViewById(id)
    private fun click(id: Int) { view(id).performClick(); shadowOf(Looper.getMainLooper()).idle() }
    private fun navigate(id: Int) {
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController.navigate(id)
        shadowOf(Looper.getMainLooper()).idle()
    }
    private fun topics() = ViewModelProvider(activity).get(TopicViewModel::class.java)

    /** Enters [text] in the keyword dialog and taps done. */
    private fun keyword(text: String) {
        click(R.id.keyword_container)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.keywordEditText).setText(text)
        dialog.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_topic_keyword_done, 0)
    }

    @Test
    fun theWizardCreatesASharedTopicWithAValidatedKeyword() {
        signIn()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        navigate(R.id.nav_topic_create_screen)
        topics().loadTopics()
        await { topics().topicsList.value.orEmpty().isNotEmpty() }

        click(R.id.tvTypeAutomated)
        click(R.id.buttonNext)
        val name = view(R.id.topicNameTextInputEditText) as EditText
        name.setText("Rail projects")
        assertFalse(view(R.id.buttonNext).isEnabled)
        name.setText("Harbour works")
        assertTrue(view(R.id.buttonNext).isEnabled)
        click(R.id.buttonNext)

        click(R.id.tvUserShared)
        click(R.id.sharedToOthers)
        await { topics().getAvailableDeliveryUsers().isNotEmpty() }
        topics().getAvailableDeliveryUsers().first { it.displayName == "Chloe Analyst" }.let {
            (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments[0]
                as app.topiccreate.DeliveryUserListener).onDeliveryUserSelected(it)
        }
        click(R.id.buttonDone)
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1 team member", (view(R.id.tvUserSharedValue) as TextView).text.toString())
        click(R.id.buttonNext)

        keyword("(harbour AND port")
        await { ShadowDialog.getLatestDialog() is android.app.AlertDialog || ShadowDialog.getLatestDialog() is androidx.appcompat.app.AlertDialog }
        keyword("harbour AND port")
        await { (view(R.id.tvKeyword) as TextView).text.toString() == "harbour AND port" }

        click(R.id.buttonNext)
        await { server.state.topics.values.any { it.get("topicName").asString == "Harbour works" } }
        val topic = server.state.topics.values.first { it.get("topicName").asString == "Harbour works" }
        assertEquals("harbour AND port", topic.get("searchText").asString)
        assertEquals(listOf(1003), topic.getAsJsonArray("topicShareDetails").map { it.asJsonObject.get("userId").asInt })
    }
}
