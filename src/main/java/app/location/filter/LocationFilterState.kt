/*
 * Three-way selection status of a category's visible locations.
 */
package app.location.filter

sealed class LocationFilterState {
    object AllSelected : LocationFilterState()
    object SomeSelected : LocationFilterState()
    object NoneSelected : LocationFilterState()
}
