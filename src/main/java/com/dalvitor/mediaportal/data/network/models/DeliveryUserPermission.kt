/*
 * Pairs each permission role with a display title and an int value.
 */
package com.dalvitor.mediaportal.data.network.models

enum class DeliveryUserPermission(val title: String, val inValue: Int) {
    ADMIN(title = "Admin", inValue = 1),
    VIEWER(title = "Viewer", inValue = 0)
}
