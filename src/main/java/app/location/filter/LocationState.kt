package app.location.filter

/**
 * Sealed class to represent Location State
 */
sealed class LocationState {
    /**
     * Data State Inactive Object
     */
    object LocationStateIdle : LocationState()

    /**
     * Error State
     */
    class LocationStateError(private val throwable: Throwable) : LocationState()
}
