package app.util

import n.e_2

/**
 * Delegates to e and returns its result unchanged.
 */
fun<K, V> e_2<K, V>.putEntry(key : K, value : V) : V? {
    return this.e(key, value)
}
