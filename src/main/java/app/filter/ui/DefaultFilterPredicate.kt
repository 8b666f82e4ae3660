/*
 * Returns true only for the two default item names; FilterViewModel uses it to drop defaults from
 * selections.
 */
package app.filter.ui

import com.dalvitor.mediaportal.presentation.main.filter.FilterItem

object DefaultFilterPredicate : (FilterItem) -> Boolean {
    override fun invoke(_selected: FilterItem): Boolean {
        return _selected.name == "FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT_ALL_TOPICS" || _selected.name == "FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT"
    }

}
