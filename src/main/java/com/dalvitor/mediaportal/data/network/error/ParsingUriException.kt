/*
 * BaseException whose message is the non-null text given when it is constructed.
 */
package com.dalvitor.mediaportal.data.network.error

class ParsingUriException(override val message: String) : BaseException()
