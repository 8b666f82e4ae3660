/*
 * Models share outcomes as a closed set: idle, cleared, a saved topic and feed selection, or a
 * failure carrying its exception.
 */
package app.player

import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.Topic

sealed class ShareAction {
    object Idle : ShareAction()

    object Cleared : ShareAction()

    class SelectionSaved(
        val selectedTopic: List<Topic>,
        val selectedFeeds: List<NewsFeed>
    ) : ShareAction()

    class Failure(val exception: Exception) : ShareAction()
}
