/*
 * Interface with one method that receives a selected DeliveryUser from its caller.
 */
package app.topiccreate

import com.dalvitor.mediaportal.data.network.models.DeliveryUser

interface DeliveryUserListener {
    fun onDeliveryUserSelected(deliveryUser: DeliveryUser)
}
