package app.domain.repository

import com.dalvitor.mediaportal.domain.models.ContactDetail
import io.reactivex.Single

/**
 * Asynchronous source of ContactDetail. UserSessionStore keeps the same type synchronously via
 * insertUserContactDetail and getUserContactDetail.
 */
interface ContactDetailRepository {

    /**
     * This will get ContactDetail object that holds contact detail.
     * @return ContactDetail
     */
    fun getContactDetail(): Single<ContactDetail>
}
