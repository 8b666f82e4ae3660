/*
 * Converts low-level socket failures into app exceptions. Connect, socket and unknown-host errors
 * become NoNetworkException, socket timeouts become NetworkTimeoutException, and any other
 * throwable is returned unchanged.
 */
package com.dalvitor.mediaportal.data.network.error

import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

fun mapException(throwable: Throwable): Throwable = when (throwable) {
    is ConnectException -> NoNetworkException()
    is SocketException -> NoNetworkException()
    is UnknownHostException -> NoNetworkException()
    is SocketTimeoutException -> NetworkTimeoutException()
    else -> throwable
}
