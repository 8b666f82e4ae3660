package app.util

import androidx.collection.LruCache

/**
 * Delegates to put and returns its result unchanged.
 */
fun<K : Any, V : Any> LruCache<K, V>.putEntry(key : K, value : V) : V? {
    return this.put(key, value)
}
