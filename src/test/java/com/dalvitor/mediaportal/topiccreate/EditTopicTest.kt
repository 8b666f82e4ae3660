package com.dalvitor.mediaportal.topiccreate

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.StandInTest
import com.dalvitor.mediaportal.awaitTrue
import com.dalvitor.mediaportal.standin.objects
import com.dalvitor.mediaportal.standin.str
import androidx.navigation.fragment.findNavController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.google.gson.JsonParser
import com.dalvitor.mediaportal.presentation.main.MainActivity

@RunWith(RobolectricTestRunner::class)
class EditTopicTest : StandInTest() {

    /** Opens the edit screen of topic [id] as the topic feed's edit action does: its detail, then the screen. */
    private fun openEdit(id: Int): MainActivity {
        val activity = openTopics()
        val topics = activity.topics()
        topics.loadTopicDetail(id)
        // prepareTopicEdit runs only once the detail for this id is in, so the edit state is built
        // from the loaded topic and not from an earlier one.
        awaitTrue { topics.topicDetail.value?.topicId == id }
        topics.prepareTopicEdit()
        activity.screen().findNavController().navigate(R.id.action_nav_topic_editing)
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun makingASharedTopicPrivateTakesTheConfirmStep() {
        val id = server.state.nextId()
        // The seeded topic is shared with user 1003 as a non-administrator, so turning it private
        // has something to remove.
        server.state.topics[id] = server.state.topicDefaults(JsonParser.parseString(
            """{"topicId":$id,"topicName":"Ports","searchText":"port","ownerId":"1001","topicShareDetails":[{"userId":1003,"isAdministrator":0}]}""").asJsonObject)
        val activity = openEdit(id)
        // Apply starts disabled because nothing has been changed yet.
        assertFalse(activity.findViewById<View>(R.id.applyEdit).isEnabled)
        activity.click(R.id.privateOption)
        // Choosing private brings up a confirm dialog, and its buttonDelete accepts dropping the
        // existing shares before Apply is pressed.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonDelete).performClick()
        activity.click(R.id.applyEdit)
        awaitTrue { server.state.topics[id]!!.objects("topicShareDetails").isEmpty() }
    }

    @Test
    fun renameShareAndNewSearchTextAreSavedByApply() {
        val activity = openEdit(1)

        val name = activity.findViewById<EditText>(R.id.topicNameTextInputEditText)
        name.setText("Rail projects")
        // As in the wizard, "Rail projects" is refused here and leaves Apply disabled until the
        // name changes again.
        assertFalse(activity.findViewById<View>(R.id.applyEdit).isEnabled)
        name.setText("Energy outlook")
        assertTrue(activity.findViewById<View>(R.id.applyEdit).isEnabled)

        activity.click(R.id.searchTextLayout)
        enterKeyword("solar AND storage")
        awaitTrue { activity.findViewById<TextView>(R.id.searchTextValue).text.toString() == "solar AND storage" }

        activity.click(R.id.sharedOption)
        activity.shareWith("Chloe Analyst")

        activity.click(R.id.applyEdit)
        // The server writes its state from its own thread, so the read is made under the same
        // lock.
        awaitTrue { synchronized(server.state) { server.state.topics[1]!!.str("topicName") == "Energy outlook" } }
        val topic = server.state.topics[1]!!
        assertEquals("solar AND storage", topic.str("searchText"))
        assertEquals(listOf("1003"), topic.objects("topicShareDetails").map { it.str("userId") })
    }
}
