package app.analytics

interface AnalyticsTracker {
    /** Method for setting user properties. */
    fun setUserProperties()

    /** Clears the user ID and user properties. */
    fun clearUserProperties()

    fun logScreenView(screenName: String, className: String)
    fun trackState(stateName: String, builder: EventParams = EventParams())
    /**
     * Unlike trackState and trackScreen, this has no default, so callers must always pass an
     * EventParams.
     */
    fun trackAction(actionName: String, builder: EventParams = EventParams())
    fun trackScreen(screenName: String, builder: EventParams = EventParams())
    fun logEvent(eventName: String, builder: EventParams = EventParams())
}
