package app.analytics

import app.util.trimToLength

/** Our representation of GA4 messaging. */
class EventParams {
    private val params = mutableMapOf<String, Any>()

    /**
     * Blank values are dropped, and others are cut to 100 characters. Setting the same name again
     * overwrites the earlier value.
     */
    private fun putParam(name: String, value: String) {
        if (!value.isBlank()) {
            params.put(name, value.trimToLength(100))
        }
    }

    /**
     * Returns the backing map itself, so later with* calls on this builder show up in a map
     * already handed out.
     */
    fun getParams() : Map<String, Any> {
        return params
    }

    /** string of the file ID, name, topic ID or routing key (or common ID) of an item. */
    fun withItemId(itemID: String) : EventParams {
        putParam("itemID", itemID) ; return this
    }

    /** string of the action name. */
    fun withActionName(actionName: String) : EventParams {
        putParam("actionName", actionName) ; return this
    }

    /** string of the screen name or feature engaged with. */
    fun withScreenName(screenName: String) : EventParams {
        putParam("screenName", screenName) ; return this
    }

    /** string of the engagement destination */
    fun withDestination(appName: String) : EventParams {
        putParam("destination", appName) ; return this
    }

    /** string of the state name that’s triggered in-app */
    fun withStateName(stateName: String) : EventParams {
        putParam("stateName", stateName) ; return this
    }

    /** string of the event label. */
    fun withEventLabel(event: String) : EventParams {
        putParam("eventLabel", event) ; return this
    }

    /** string of the event state. */
    fun withEventState(event: String) : EventParams {
        putParam("eventState", event) ; return this
    }

    /** string of the news item’s original source name */
    fun withSourceName(sourceName: String) : EventParams {
        putParam("sourceName", sourceName) ; return this
    }

    /** string of the media type associated with event. */
    fun withMediaType(mediaType: String) : EventParams {
        putParam("mediaType", mediaType) ; return this
    }

    /** string of the item's title. */
    fun withTitle(title: String) : EventParams {
        putParam("title", title) ; return this
    }

    /** string values of the platform and the item count for the event. */
    fun withPlatformAndItemCount(appName: String, itemCount: String): EventParams {
        // Each value is checked on its own, so a blank one leaves only the other set.
        putParam("platform", appName)
        putParam("itemCount", itemCount)
        return this
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Equality depends only on the parameter contents, so two builders that set the same
        // values compare equal.
        if (other is EventParams) return (this.params == other.params)
        return false
    }

    override fun hashCode(): Int {
        // The hash changes as parameters are added, so don't mutate an instance while it sits in a
        // hashed set or map key.
        return params.hashCode()
    }
}
