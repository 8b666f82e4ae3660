package state

/**
 * Load status of a paged list (contacts, media outlets): loading, nothing found, the items found,
 * or the error.
 */
sealed class LoadState {
    object LoadingState : LoadState()
    object EmptyState : LoadState()
    class SuccessState(val list: List<Any>) : LoadState()
    class ErrorState(val exception: Exception) : LoadState()
}
