/*
 * Appends label and value MetaData rows to a list only when the value is present, meaning a
 * non-blank string or a non-negative number.
 */
package app.util

import app.player.MetaData

fun MutableList<MetaData>.addStringRow(label: String, value: String?, endWith: String = "") {
    // The unit follows a space, and trim drops that space when endWith is empty.
    if (!value.isNullOrBlank()) add(MetaData(label, "$value $endWith".trim()))
}

fun MutableList<MetaData>.addDoubleRow(label: String, value: Double, endWith: String) {
    if (value >= 0) add(MetaData(label, value.formatValueWithUnit(endWith)))
}

fun MutableList<MetaData>.addLongRow(label: String, value: Long, endWith: String = "") {
    if (value >= 0) add(MetaData(label, value.formatCountWithUnit(endWith)))
}
