/*
 * The single result of a sort screen: it was dismissed.
 */
package app.filter

sealed class SortOutcome {
    object Dismissed : SortOutcome()
}
