package com.dalvitor.mediaportal.data.network.error

/**
 * An error answer of the server (or a lost connection), mapped by ErrorMapper: the server's code
 * and the message to show.
 */
class ApplicationException(code: String?, message: String?) : BaseException() {
    val errorCode: String? = code
    val errorMessage: String? = message
    override val message: String?
        get() = errorMessage
}
