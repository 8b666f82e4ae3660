/*
 * Merges two LiveData sources into one value through zipFunc.
 */
package app.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

class ZipLiveData<A, B, C>(
        firstLiveData: LiveData<A>,
        secondLiveData: LiveData<B>,
        private val zipFunc: (A, B) -> C
) : MediatorLiveData<C>() {

    private var firstValue: A? = null
    private var secondValue: B? = null

    init {
        addSource(firstLiveData) {
            firstValue = it
            combine()
        }
        addSource(secondLiveData) {
            secondValue = it
            combine()
        }
    }

    private fun combine() {
        // Emits only after both sources have delivered a non-null value. After that, each update
        // from either side is combined with the latest value from the other.
        if (firstValue != null && secondValue != null) {
            value = zipFunc(firstValue!!, secondValue!!)
        }
    }
}
