package app.topics

import analytics.AnalyticsManager
import com.dalvitor.mediaportal.data.network.models.Contact
import com.dalvitor.mediaportal.data.network.models.DeliveryUser
import com.dalvitor.mediaportal.data.network.models.Location
import com.dalvitor.mediaportal.domain.models.MediaOutlet
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.Sentiment
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.domain.models.TopicAlert
import com.dalvitor.mediaportal.domain.models.TopicGroup
import com.dalvitor.mediaportal.domain.models.TopicOrderData
import com.dalvitor.mediaportal.domain.models.UserProfile

class DeliveryUserListType internal constructor() : g9.a_2<ArrayList<DeliveryUser>>()

internal class SaveFeedsAction(
    private val feeds: List<NewsFeed>,
    private val viewModel: TopicViewModel
) : () -> Unit {

    /**
     * Unsaves every feed, then logs a single LIS_UNSAVED event whatever the number of feeds,
     * including when feeds is empty.
     */
    override fun invoke() {
        for (feed in feeds) {
            viewModel.unsaveFeed(feed)
        }
        viewModel.analyticsManager.logEvent(AnalyticsManager.Event.LIS_UNSAVED)
    }
}

internal object ErrorLoggerE1 : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        bj.a_2.d(e)
    }
}

internal object ErrorLoggerG : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        bj.a_2.d(e)
    }
}

internal object ErrorLoggerG0 : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        bj.a_2.d(e)
    }
}

internal class TopicAlertCheck(private val topicId: Int, private val profile: UserProfile, private val viewModel: TopicViewModel) :
    (List<TopicAlert>) -> Unit {

    // Enables notifications when another user already created an alert for this topic
    override fun invoke(topicAlerts: List<TopicAlert>) {
        for(topicAlert in topicAlerts){
            // Alerts this user created are skipped, so their own alert alone never turns
            // notifications on; the ids are compared as Int after converting userID.
            if(topicAlert.topicId == topicId && topicAlert.creatorId != this.profile.userID.toInt()) {
                this.viewModel.notifyEnabled.n(true);
                // Stops at the first match, so notifyEnabled gets at most one true per call, and
                // nothing is emitted when no alert matches.
                return;
            }
        }
    }

}

internal class CountCallback(private val isSelected: Boolean, private val viewModel: TopicViewModel) : (Int) -> Unit {

    /**
     * isSelected picks the selected or total counter; the count is published as its decimal
     * string, e.g. 12 becomes "12".
     */
    override fun invoke(count: Int) {
        if (isSelected) {
            viewModel.selectedCount.n(count.toString())
        } else {
            viewModel.totalCount.n(count.toString())
        }
    }
}

internal object ErrorLoggerH2 : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        bj.a_2.d(e)
    }
}

internal object ErrorLoggerI : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        bj.a_2.d(e)
    }
}

internal class ErrorResetCounter(private val isSelected: Boolean, private val viewModel: TopicViewModel) : (Throwable) -> Unit {

    /**
     * Resets the same counter CountCallback would have filled, so a failed count shows "0" instead
     * of the last value.
     */
    override fun invoke(e: Throwable) {
        bj.a_2.d(e)
        if (isSelected) {
            viewModel.selectedCount.n("0")
        } else {
            viewModel.totalCount.n("0")
        }
    }
}

internal object ErrorLoggerI1 : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        bj.a_2.d(e)
    }
}

internal object ErrorLoggerJ : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        bj.a_2.d(e)
    }
}

internal object ErrorLoggerJ1 : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        bj.a_2.d(e)
    }
}

/**
 * T is unchecked: compare casts both arguments to Topic, so sorting any other element type throws
 * ClassCastException.
 */
class TopicNameComparator<T>(private val comparator: Comparator<Any?>) : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        comparator.compare((a as Topic).topicName, (b as Topic).topicName)
}

class TopicGroupNameComparator<T>(private val comparator: Comparator<Any?>) : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        comparator.compare((a as TopicGroup).name, (b as TopicGroup).name)
}

internal object ErrorLoggerL1 : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        bj.a_2.d(e)
    }
}

internal class GroupIdMatcher(private val group: TopicGroup) : (TopicOrderData) -> Boolean {
    override fun invoke(topicOrderData: TopicOrderData): Boolean {
        val groupId = topicOrderData.groupId
        // The null check keeps order entries with no groupId from matching any group.
        return groupId != null && groupId == group.id
    }
}

internal class TopicIdMatcher(private val topics: List<Topic>) : (TopicOrderData) -> Boolean {
    override fun invoke(topicOrderData: TopicOrderData): Boolean =
        topics.map { it.topicId }.contains(topicOrderData.id)
}

internal object ErrorLoggerN1 : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        bj.a_2.d(e)
    }
}

internal class TopicIdMatcherAlt(private val topics: List<Topic>) : (TopicOrderData) -> Boolean {
    override fun invoke(topicOrderData: TopicOrderData): Boolean =
        topics.map { it.topicId }.contains(topicOrderData.id)
}

internal object ErrorLoggerO2 : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        bj.a_2.d(e)
    }
}

internal object ErrorLoggerP1 : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        bj.a_2.d(e)
    }
}

internal object ErrorLoggerQ0 : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        bj.a_2.d(e)
    }
}

internal object ErrorLoggerRef : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        bj.a_2.d(e)
    }
}

class ContactNameComparator<T>(private val comparator: Comparator<Any?>) : Comparator<T> {
    // Falls back to the plain name, then to an empty string
    override fun compare(a: T, b: T): Int {
        // A non-Contact argument throws ClassCastException here, before any name is read.
        val contact = a as Contact
        val contactName = contact.contactName ?: contact.name ?: ""
        val otherContact = b as Contact
        val otherName = otherContact.contactName ?: otherContact.name ?: ""
        return comparator.compare(contactName, otherName)
    }
}

class ContactListType internal constructor() : g9.a_2<ArrayList<Contact>>()

internal object IgnoreErrorS1 : (Throwable) -> Unit {
    // errors are ignored
    override fun invoke(e: Throwable) {}
}

internal class TopicGroupMatcher(private val group: TopicGroup) : (Topic) -> Boolean {
    /**
     * Matches only topics whose topicGroupId equals this group's id.
     */
    override fun invoke(topic: Topic): Boolean = topic.topicGroupId == group.id
}

class LocationStateComparator<T>(private val comparator: Comparator<Any?>) : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        comparator.compare((a as Location).stateDescription, (b as Location).stateDescription)
}

internal object ErrorLoggerT2 : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        bj.a_2.d(e)
    }
}

class LocationListType internal constructor() : g9.a_2<ArrayList<Location>>()

internal object IgnoreErrorU1 : (Throwable) -> Unit {
    // errors are ignored
    override fun invoke(e: Throwable) {}
}

internal class DeleteTopicCallback(
    private val topics: List<Topic>,
    private val viewModel: TopicViewModel,
    private val groupName: String?,
    private val topic: Topic
) : (Boolean) -> Unit {

    override fun invoke(result: Boolean) {
        // The topic is found by topicId, not identity, and result is not read, so it is marked
        // deleted for either value. If no topic matches, nothing is flagged but the list is still
        // republished.
        topics.firstOrNull { it.topicId == topic.topicId }?.isDeleted = true
        viewModel.updateTopics(topics, groupName)
    }
}

class MediaOutletNameComparator<T>(private val comparator: Comparator<Any?>) : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        comparator.compare((a as MediaOutlet).name, (b as MediaOutlet).name)
}

internal object ErrorLoggerV2 : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        bj.a_2.d(e)
    }
}

internal class DeleteTopicFailure(
    private val topics: List<Topic>,
    private val viewModel: TopicViewModel,
    private val groupName: String?,
    private val topic: Topic
) : (Throwable) -> Unit {

    override fun invoke(e: Throwable) {
        // The flag is set on the shared list in place before it is passed back, so updateTopics
        // sees the failed entry among the rest.
        topics.firstOrNull { it.topicId == topic.topicId }?.isDeletionFailed = true
        viewModel.updateTopics(topics, groupName)
    }
}

class MediaOutletListType internal constructor() : g9.a_2<ArrayList<MediaOutlet>>()

internal class DeleteTopicCallbackX(
    private val topics: List<Topic>,
    private val viewModel: TopicViewModel,
    private val groupName: String?,
    private val topic: Topic
) : (Boolean) -> Unit {

    override fun invoke(result: Boolean) {
        topics.firstOrNull { it.topicId == topic.topicId }?.isDeleted = true
        viewModel.updateTopics(topics, groupName)
    }
}

class SentimentValueComparator<T>(private val comparator: Comparator<Any?>) : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        comparator.compare((a as Sentiment).value, (b as Sentiment).value)
}

internal class DeleteFailureHandler(
    private val topics: List<Topic>,
    private val viewModel: TopicViewModel,
    private val groupName: String?,
    private val topic: Topic
) : (Throwable) -> Unit {

    override fun invoke(e: Throwable) {
        topics.firstOrNull { it.topicId == topic.topicId }?.isDeletionFailed = true
        viewModel.updateTopics(topics, groupName)
    }
}

class SentimentListType internal constructor() : g9.a_2<ArrayList<Sentiment>>()

class DisplayNameComparator<T>(private val comparator: Comparator<Any?>) : Comparator<T> {
    /**
     * Every DeliveryUser being sorted must have a displayName; a null one throws
     * NullPointerException on the first comparison that reaches it.
     */
    override fun compare(a: T, b: T): Int =
        comparator.compare((a as DeliveryUser).displayName!!, (b as DeliveryUser).displayName!!)
}
