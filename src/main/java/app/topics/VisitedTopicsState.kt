/*
 * Visited-topics state: empty, a reassignable map of string keys to longs, or an error.
 */
package app.topics

sealed class VisitedTopicsState {
    object Empty : VisitedTopicsState()
    class Loaded(var visitedDates: Map<String, Long>) : VisitedTopicsState()
    class Error(val exception: Exception) : VisitedTopicsState()
}
