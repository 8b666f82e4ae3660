/*
 * Names the three screens whose filter settings are kept apart.
 */
package com.dalvitor.mediaportal.presentation.main.filter

enum class FilterScreen {
    FEEDS_SCREEN,
    FIND_SCREEN,
    TOPIC_FEEDS_SCREEN
}
