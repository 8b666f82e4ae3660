package topic

/**
 * Events about topics on the RxEventBus: Refresh asks the feed lists to reload what they show.
 */
sealed class TopicEvents {
    object Refresh : TopicEvents()
}
