/*
 * Flattens a map of settings keyed by topic id text into a list, writing each key into its value's
 * topicId.
 */
package app.mapper

import com.dalvitor.mediaportal.domain.models.TopicEmailNotificationSettings
import mapper.Mapper
import javax.inject.Inject

class TopicEmailSettingsMapper @Inject constructor() :
    Mapper<Map<String, TopicEmailNotificationSettings>, List<TopicEmailNotificationSettings>>() {

    override fun map(from: Map<String, TopicEmailNotificationSettings>): List<TopicEmailNotificationSettings> {
        return mutableListOf<TopicEmailNotificationSettings>().apply {
            from.forEach { settingMap ->
                add(
                    settingMap.value.apply {
                        // This changes the map's own value objects, and a key that is not an
                        // integer string makes toInt throw.
                        topicId = settingMap.key.toInt()
                    }
                )
            }
        }
    }
}
