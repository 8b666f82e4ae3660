/*
 * A MediatorLiveData subclass adding no members of its own.
 */
package app.util

import androidx.lifecycle.MediatorLiveData

class ValueLiveData<T>: MediatorLiveData<T>()
