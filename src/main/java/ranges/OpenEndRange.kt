package ranges

/**
 * A [ClosedRange] whose values are compared with [lessThan].
 */
public interface OpenEndRange<T : Comparable<T>> : ClosedRange<T> {

    public fun lessThan(a: T, b: T): Boolean

    /**
     * Redeclared so that every implementation must define emptiness itself.
     */
    override fun isEmpty(): Boolean
}
