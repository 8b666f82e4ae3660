/*
 * Fetches support contact details from the network service and maps the reply into a ContactDetail
 * domain model through the injected mapper.
 */
package app.repository

import app.domain.repository.ContactDetailRepository
import app.mapper.ContactDetailMapper
import app.util.DeviceInfo
import com.dalvitor.mediaportal.data.network.NetworkService
import com.dalvitor.mediaportal.domain.models.ContactDetail
import io.reactivex.Single
import javax.inject.Inject

class SupportContactRepository @Inject constructor(
    private val networkService: NetworkService,
    private val contactDetailsMapper: ContactDetailMapper,
    private val deviceProperties: DeviceInfo
) : ContactDetailRepository {
    /**
     * Nothing is requested until the Single is subscribed, and an exception thrown by the mapper
     * surfaces as a failed Single.
     */
    override fun getContactDetail(): Single<ContactDetail> {
        return networkService.getSupportContact().map(contactDetailsMapper::map)
    }
}
