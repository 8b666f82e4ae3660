/*
 * Settings events fall into two sealed families, contact and active-flag, so a when over either
 * family can be exhaustive.
 */
package app.settings

import com.dalvitor.mediaportal.domain.models.ContactDetail

sealed class SettingsEvent {
    sealed class ContactEvent : SettingsEvent() {
        class ContactSelected(val contactDetail: ContactDetail) : ContactEvent()
        /**
         * This error and the flags below are private, so receivers can match on the event type but
         * cannot read these payloads.
         */
        class ContactFailed(private val error: Exception) : ContactEvent()
        object ContactCleared : ContactEvent()
    }

    sealed class ActiveEvent : SettingsEvent() {
        class ActiveChanged(private val isActive: Boolean) : ActiveEvent()
        class ActiveFailed(private val isActive: Boolean, private val error: Exception) : ActiveEvent()
        object ActiveReset : ActiveEvent()
    }
}
