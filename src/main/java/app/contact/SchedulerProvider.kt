/*
 * Supplies contact details from two sources. One is the copy held in the session store, if there
 * is one. The other is a fetch from the repository on the io scheduler, which is written back to
 * the store when it succeeds. The returned Observable merges both, so a subscriber can receive a
 * stored value and then the fetched one.
 */
package app.contact

import app.domain.repository.ContactDetailRepository
import app.domain.repository.UserSessionStore
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.domain.models.ContactDetail
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SchedulerProvider @Inject constructor (private val settingsRepository: ContactDetailRepository, private val storageRepository: UserSessionStore, private val schedulers: Schedulers) {
  fun loadContactDetail(): Observable<ContactDetail> {
    // Read when the method is called, not when the result is subscribed to, so every subscription
    // replays this snapshot.
    val contentDetail = storageRepository.getContactDetail()
    // Stays empty when nothing is stored, so only the fetch emits.
    var memoryObservable = Observable.empty<ContactDetail>()
    if (contentDetail != null) {
      memoryObservable = Observable.just(contentDetail)
    }

    val networkObservable = settingsRepository
      .getContactDetail()
      .subscribeOn(schedulers.io())
      .doOnSuccess {
        contactDetail -> storageRepository.setContactDetail(contactDetail)
      }
      .toObservable()

    return networkObservable.mergeWith(memoryObservable)
  }
}
