/*
 * Callback that receives the selected and total item counts after the selection changes.
 */
package app.location.filter2

interface SelectionListener {
    fun onSelectionChanged(selectedItem: Int, totalItem: Int)
}
