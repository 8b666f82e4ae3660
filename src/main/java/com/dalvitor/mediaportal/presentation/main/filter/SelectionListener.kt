/*
 * Callback contract that reports when a FilterOption is selected or deselected.
 */
package com.dalvitor.mediaportal.presentation.main.filter

interface SelectionListener {
    fun onItemSelected(item: FilterOption)
    fun onItemDeselected(item: FilterOption)

}
