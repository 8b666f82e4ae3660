/*
 * Interface with one method that receives a selected Contact from its caller.
 */
package app.topiccreate

import com.dalvitor.mediaportal.data.network.models.Contact

interface ContactListener {
    fun onContactSelected(contact: Contact)
}
