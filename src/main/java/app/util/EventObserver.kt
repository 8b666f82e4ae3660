package app.util

import androidx.lifecycle.Observer

/**
 * An [Observer] for LiveData, ensuring that the content has a single fire event.
 *
 * [onEventUnhandledContent] is only called if the [Event]'s content has not been handled yet.
 */
class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(event: Event<T>?) {
        // Skips null events and ones already read, so each event fires once.
        event?.contentIfNotHandled?.let {
            onEventUnhandledContent(it)
        }
    }
}
