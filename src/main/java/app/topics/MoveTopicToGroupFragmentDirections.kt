/*
 * Builds the move-topic-to-group navigation action, handing the selected topic ids and a group id,
 * defaulting to zero, to NewsFeedNavDirections.
 */
package app.topics

import app.navigation.directions.NewsFeedNavDirections
import androidx.navigation.NavDirections

class MoveTopicToGroupFragmentDirections
{
    companion object
    {
        fun actionMoveTopicToGroup(
                selectedTopicIds: IntArray,
                topicGroupId: Int = 0

        ): NavDirections {
            return NewsFeedNavDirections.moveTopicToGroup(selectedTopicIds, topicGroupId)
        }
    }
}
