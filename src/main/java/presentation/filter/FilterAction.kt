/*
 * Lists the kinds of action a filter screen can take.
 */
package presentation.filter

sealed class FilterAction {
    object Apply: FilterAction()
    object Clear: FilterAction()
    object Reset: FilterAction()
    class Custom(hint: String? = null): FilterAction()
}
