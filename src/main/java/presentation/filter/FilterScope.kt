/*
 * Marks a filter as either global or local.
 */
package presentation.filter

sealed class FilterScope {
    object Global: FilterScope()
    object Local: FilterScope()
}
