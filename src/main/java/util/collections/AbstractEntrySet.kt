package util.collections

import kotlin.collections.AbstractMutableSet

/**
 * Base for map entry sets: [contains] and [remove] accept only [Map.Entry] instances
 * and delegate to [matchesEntry] and [removeEntry].
 */
abstract class AbstractEntrySet<in E : Map.Entry<K, V>, out K, out V> : AbstractMutableSet<@UnsafeVariance E>() {

    abstract fun matchesEntry(element: Map.Entry<@UnsafeVariance K, @UnsafeVariance V>): Boolean

    abstract fun removeEntry(element: Map.Entry<*, *>): Boolean

    final override fun contains(o: @UnsafeVariance E): Boolean {
        if (o !is Map.Entry<*, *>) return false
        // Unchecked cast: only the Map.Entry check is done, so matchesEntry may see other key or
        // value types.
        val entry = o as @UnsafeVariance E
        return this.containsEntry(entry)
    }

    final fun containsEntry(element: @UnsafeVariance E): Boolean {
        return this.matchesEntry(element)
    }

    final override fun remove(o: @UnsafeVariance E): Boolean {
        // Non-entries return false without calling removeEntry.
        return if (o !is Map.Entry<*, *>) false else this.removeEntry(o)
    }
}
