/*
 * A MutableLiveData that delivers each value set through setValue at most once. setValue raises
 * the pending flag, and the wrapping observer clears it with compareAndSet before delivering. As a
 * result, a reattached observer does not receive the same value again.
 */
package app.util

import android.util.Log
import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T> : MutableLiveData<T> {

    companion object {
        private const val TAG = "SingleLiveEvent"
    }

    private val pending = AtomicBoolean(false)

    constructor() : super()

    /**
     * Going through setValue marks the initial value as pending, so the first observer receives
     * it.
     */
    constructor(value: T?) : this() {
        setValue(value)
    }

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if (hasObservers()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.")
        }

        // Only deliver values that were set after the last delivery
        super.observe(owner, Observer { t ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        })
    }

    @MainThread
    override fun setValue(newValue: T?) {
        pending.set(true)
        super.setValue(newValue)
    }

}
