package com.dalvitor.mediaportal.topics

import androidx.lifecycle.ViewModelProvider
import app.topics.TopicViewModel
import com.dalvitor.mediaportal.data.network.models.TopicDetail
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.presentation.splash.SplashActivity
import com.google.gson.Gson
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket

/** The duplicate-name check that decides whether a topic can be created or renamed. */
@RunWith(RobolectricTestRunner::class)
class TopicNameCheckTest {

    @Test
    fun nameIsTakenOnlyByAnotherTopic() {
        System.setProperty("dalvitor.server", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        try {
            val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            val viewModel = ViewModelProvider(activity, activity.viewModelFactory)[TopicViewModel::class.java]
            viewModel.topicsList.value = mutableListOf(
                Topic(topicId = 1, topicName = "Wind", topicTypeId = 1, topicGroupId = -1),
                Topic(topicId = 2, topicName = "Solar", topicTypeId = 1, topicGroupId = -1)
            )

            // Creating: any loaded topic's exact name is taken.
            assertTrue(viewModel.isTopicNameTaken("Wind"))
            assertFalse(viewModel.isTopicNameTaken("Tide"))

            // Editing topic 1: its own name stays free, another topic's name does not.
            viewModel.setEditMode(true)
            viewModel.topicDetail.value = Gson().fromJson("""{"topicId":1,"topicName":"Wind"}""", TopicDetail::class.java)
            assertFalse(viewModel.isTopicNameTaken("Wind"))
            assertTrue(viewModel.isTopicNameTaken("Solar"))
        } finally {
            System.clearProperty("dalvitor.server")
        }
    }
}
