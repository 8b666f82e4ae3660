/*
 * LiveData helpers: zip combines two sources through ZipLiveData, and the other helpers drop null
 * values, either when forwarding into a ValueLiveData or when handing them to an observer.
 */
package app.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

fun <A, B, C> zip(firstSource: LiveData<A>, secondSource: LiveData<B>, zipFunc: (A, B) -> C): LiveData<C> {
    return ZipLiveData(firstSource, secondSource, zipFunc)
}

/**
 * Null emissions are skipped, so the result keeps its last non-null value.
 */
fun <T> LiveData<T>.toNonNullLiveData():ValueLiveData<T & Any> = ValueLiveData<T & Any>().also {
    it.addSource(this) {value->
        if(value!=null){
            it.value = value
        }
    }
}

fun <T> LiveData<Event<T>>.observeEvents(owner: LifecycleOwner, observer: (event: T) -> Unit) {
    observe(owner, EventObserver{event -> if(event!=null) {
        observer(event)
        }
    })
}

fun <T> ValueLiveData<T>.observeNonNull(owner: LifecycleOwner, observer: (value: T & Any) -> Unit) {
    observe(owner, Observer { value ->
        if(value!=null) observer(value)
    })
}
