/*
 * Copies an account manager contact's display name, phone and email, one for one, into a domain
 * contact detail with nothing added or dropped.
 */
package app.mapper

import com.dalvitor.mediaportal.data.network.models.AccountManagerContact
import com.dalvitor.mediaportal.domain.models.ContactDetail

import javax.inject.Inject
import javax.inject.Singleton

import mapper.Mapper

@Singleton
class ContactDetailMapper @Inject constructor() :
    Mapper<AccountManagerContact, ContactDetail>() {
    override fun map(from: AccountManagerContact): ContactDetail = with(from) {
        ContactDetail(
            displayName = displayName,
            phone = phone,
            email = email
        )
    }
}
