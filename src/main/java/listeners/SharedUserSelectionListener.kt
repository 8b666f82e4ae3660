package listeners

import com.dalvitor.mediaportal.data.network.models.DeliveryUser

/**
 * A shared user's row was tapped: the host offers the admin, viewer and remove actions for
 * [deliverUser].
 */
interface SharedUserSelectionListener {
    fun showPermissionDialog(
        onAdminResponse: () -> Unit,
        onViewerResponse: () -> Unit,
        onRemoveResponse: () -> Unit,
        deliverUser: DeliveryUser
    )
}
