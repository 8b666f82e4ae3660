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
class EditTopicTest : StandInTest() {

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
    private fun topics() = ViewModelProvider(activity, activity.viewModelFactory).get(TopicViewModel::class.java)

    @Test
    fun renameShareAndNewSearchTextAreSavedByApply() {
        signIn()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        // As the topic feed's edit action does: the topic's detail, then the edit screen.
        topics().loadTopics()
        topics().loadTopicDetail(1)
        await { topics().topicDetail.value?.topicId == 1 && topics().topicsList.value.orEmpty().isNotEmpty() }
        topics().prepareTopicEdit()
        nav.navigate(R.id.action_nav_topic_editing)
        shadowOf(Looper.getMainLooper()).idle()

        val name = view(R.id.topicNameTextInputEditText) as EditText
        name.setText("Rail projects")
        assertFalse(view(R.id.applyEdit).isEnabled)
        name.setText("Energy outlook")
        assertTrue(view(R.id.applyEdit).isEnabled)

        click(R.id.searchTextLayout)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.keywordEditText).setText("solar AND storage")
        dialog.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_topic_keyword_done, 0)
        await { (view(R.id.searchTextValue) as TextView).text.toString() == "solar AND storage" }

        click(R.id.sharedOption)
        click(R.id.sharedToOthers)
        await { topics().getAvailableDeliveryUsers().isNotEmpty() }
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments[0]
            as app.topiccreate.DeliveryUserListener).onDeliveryUserSelected(topics().getAvailableDeliveryUsers().first { it.userId == 1003L })
        click(R.id.buttonDone)
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()

        click(R.id.applyEdit)
        await { server.state.topics[1]!!.get("topicName").asString == "Energy outlook" }
        val topic = server.state.topics[1]!!
        assertEquals("solar AND storage", topic.get("searchText").asString)
        assertEquals(listOf(1003), topic.getAsJsonArray("topicShareDetails").map { it.asJsonObject.get("userId").asInt })
    }
}
