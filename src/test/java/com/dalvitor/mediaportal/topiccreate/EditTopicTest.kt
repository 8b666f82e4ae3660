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

@RunWith(RobolectricTestRunner::class)
class EditTopicTest : StandInTest() {

    @Test
    fun renameShareAndNewSearchTextAreSavedByApply() {
        val activity = openTopics()
        // As the topic feed's edit action does: the topic's detail, then the edit screen.
        val topics = activity.topics()
        topics.loadTopicDetail(1)
        awaitTrue { topics.topicDetail.value?.topicId == 1 }
        topics.prepareTopicEdit()
        activity.screen().findNavController().navigate(R.id.action_nav_topic_editing)
        shadowOf(Looper.getMainLooper()).idle()

        val name = activity.findViewById<EditText>(R.id.topicNameTextInputEditText)
        name.setText("Rail projects")
        assertFalse(activity.findViewById<View>(R.id.applyEdit).isEnabled)
        name.setText("Energy outlook")
        assertTrue(activity.findViewById<View>(R.id.applyEdit).isEnabled)

        activity.click(R.id.searchTextLayout)
        enterKeyword("solar AND storage")
        awaitTrue { activity.findViewById<TextView>(R.id.searchTextValue).text.toString() == "solar AND storage" }

        activity.click(R.id.sharedOption)
        activity.shareWith("Chloe Analyst")

        activity.click(R.id.applyEdit)
        awaitTrue { server.state.topics[1]!!.str("topicName") == "Energy outlook" }
        val topic = server.state.topics[1]!!
        assertEquals("solar AND storage", topic.str("searchText"))
        assertEquals(listOf("1003"), topic.objects("topicShareDetails").map { it.str("userId") })
    }
}
