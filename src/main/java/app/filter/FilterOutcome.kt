/*
 * The two results of a filter screen: applied or reset.
 */
package app.filter

sealed class FilterOutcome {
    object Applied : FilterOutcome()
    object Reset : FilterOutcome()
}
