/*
 * Interface with one method that receives a selected Recipient from its caller.
 */
package app.topiccreate

import com.dalvitor.mediaportal.domain.models.Recipient

interface RecipientListener {
    fun onRecipientSelected(recipient: Recipient)
}
