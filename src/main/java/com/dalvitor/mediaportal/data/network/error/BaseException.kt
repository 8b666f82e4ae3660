/*
 * Open base class extended by the network error exceptions here.
 */
package com.dalvitor.mediaportal.data.network.error

open class BaseException : Exception()
