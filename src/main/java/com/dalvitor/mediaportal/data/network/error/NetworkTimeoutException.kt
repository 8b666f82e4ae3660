/*
 * Marker BaseException subclass that has no fields or message of its own.
 */
package com.dalvitor.mediaportal.data.network.error

class NetworkTimeoutException : BaseException()
