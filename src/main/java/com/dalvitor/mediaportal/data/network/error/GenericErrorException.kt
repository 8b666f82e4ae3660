package com.dalvitor.mediaportal.data.network.error

/**
 * An error with its own dialog title and message (ErrorHandler.showGenericError).
 */
class GenericErrorException(val title: String, override val message: String) : BaseException()
