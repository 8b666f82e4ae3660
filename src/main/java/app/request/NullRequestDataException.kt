package app.request

/**
 * Thrown when the request's data is null.
 */
class NullRequestDataException : RuntimeException("The request's data is null.")
