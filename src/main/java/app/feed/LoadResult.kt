/*
 * States of a load: idle, loading, or failed with its exception.
 */
package app.feed

sealed class LoadResult {
    object Idle : LoadResult()
    object Loading : LoadResult()
    class LoadFailure(val exception: Exception) : LoadResult()
}
