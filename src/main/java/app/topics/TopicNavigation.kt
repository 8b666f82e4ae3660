/*
 * Builds navigation directions from the topics screen to the topic feeds screen and to the topic
 * group screen; each call returns a new argument-free ActionOnlyNavDirections with a fixed action
 * id.
 */
package app.topics

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalvitor.mediaportal.R

class TopicNavigation {
    companion object Actions {
        fun toTopicFeeds(): NavDirections =
                ActionOnlyNavDirections(R.id.action_nav_topics_screen_to_nav_topic_feeds_screen)

        fun toTopicGroup(): NavDirections =
                ActionOnlyNavDirections(R.id.action_nav_topics_screen_to_nav_topic_group_screen)
    }
}
