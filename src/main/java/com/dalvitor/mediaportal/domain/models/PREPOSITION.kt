/*
 * Ties each preposition to its string resource for media phrasing.
 */
package com.dalvitor.mediaportal.domain.models

import com.dalvitor.mediaportal.R

enum class PREPOSITION(val value: Int) {
    AT(R.string.preposition_at),
    ON(R.string.preposition_on)
}
