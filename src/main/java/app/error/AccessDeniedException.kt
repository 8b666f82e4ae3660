package app.error

/**
 * The user's access was refused; FeedReportViewModel.checkAccess then clears its stored value and
 * denies access.
 */
class AccessDeniedException(message: String? = null) : Exception(message)
