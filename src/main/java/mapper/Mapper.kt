/*
 * Converts From values to To, one at a time or a whole list in order.
 */
package mapper

abstract class Mapper<in From, out To> {
    abstract fun map(from: From): To
    fun map(fromList: List<From>) = fromList.map { map(it) }
}
