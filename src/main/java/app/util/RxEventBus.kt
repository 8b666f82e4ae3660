/*
 * Acts as a shared event bus on one PublishSubject. postEvent reaches only the current
 * subscribers. observeEvents passes on only the events that are instances of the requested class.
 */
package app.util

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.Timer
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RxEventBus @Inject
constructor() {
    private val bus: PublishSubject<Any>
    private val timer by lazy { Timer() }

    init {
        bus = PublishSubject.create()
    }

    fun <T> observeEvents(clazz: Class<T>): Observable<T> {
        return bus.ofType(clazz)
    }


    fun postEvent(event: Any) {
        bus.onNext(event)
    }
}
