/*
 * Gives the navigation action from the topic group screen to topic feeds, with no arguments and a
 * fixed id.
 */
package app.topicgroup

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalvitor.mediaportal.R

class TopicGroupDirections {
    companion object {
        fun topicFeedsAction(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_nav_topic_group_screen_to_nav_topic_feeds_screen)
        }
    }
}
