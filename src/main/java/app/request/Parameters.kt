package app.request

/**
 * Arbitrary data that can be attached to an [ImageRequest].
 */
class Parameters private constructor(private val map: Map<String, Entry>) : Iterable<Pair<String, Parameters.Entry>> {

    /**
     * Constructs an instance of [Parameters.Builder] with the same parameters as this [Parameters] instance.
     */
    fun toBuilder() = Builder(this)

    /**
     * Returns true if there are no parameters.
     */
    @JvmName("isEmpty")
    fun isEmpty() = map.isEmpty()

    /**
     * The pairs are copied into a new list, so iteration follows the map's insertion order, which
     * toMap in build keeps.
     */
    override fun iterator() = map.map { (key, entry) -> key to entry }.iterator()

    /**
     * Return the parameter's value associated with [key], or null if it doesn't exist.
     */
    operator fun get(key: String) = map[key]?.value

    /**
     * Returns the map as a map of keys to cache keys.
     * If no value has a cache key, this will return an empty map.
     */
    fun toStringMap(): Map<String, String> {
        return if (isEmpty()) {
            emptyMap()
        } else {
            // Entries without a cache key are dropped, e.g. {a=(1,"x"), b=(2,null)} gives {a="x"};
            // LinkedHashMap keeps parameter order.
            val cacheKeys = LinkedHashMap<String, String>()
            for ((key, entry) in map) {
                val cacheKey = entry.cacheKey
                if (cacheKey != null) {
                    cacheKeys[key] = cacheKey
                }
            }
            cacheKeys
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Entries are data classes, so both value and cacheKey must match for two instances to be
        // equal.
        return other is Parameters && map == other.map
    }

    override fun hashCode() = map.hashCode()

    override fun toString() = "Parameters(map=$map)"

    /**
     * Builds a new [Parameters] instance.
     */
    class Builder() {

        private val entries = mutableMapOf<String, Entry>()

        constructor(parameters: Parameters) : this() {
            // Copies the entries, so puts on this builder never change the source instance.
            this.entries.putAll(parameters.map)
        }

        /**
         * Associates the specified [value] with the specified [key] in the builder.
         */
        fun put(key: String, value: Any?, cacheKey: String?) = apply {
            // A repeated key replaces the earlier entry.
            entries[key] = Entry(value, cacheKey)
        }

        /**
         * Constructs a new [Parameters] instance with the associated parameters.
         */
        fun build(): Parameters = Parameters(entries.toMap())
    }

    companion object {
        @JvmField val EMPTY = Parameters()
    }

    constructor() : this(emptyMap())

    data class Entry(val value: Any?, val cacheKey: String?)
}
