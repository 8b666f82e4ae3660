/*
 * Named integer constants for the HTTP statuses 400, 401, 404 and 500.
 */
package com.dalvitor.mediaportal.data.network.error

object HttpCode {

    const val BAD_REQUEST: Int = 400
    const val UNAUTHORIZED: Int = 401
    const val NOT_FOUND: Int = 404
    const val INTERNAL_SERVER_ERROR: Int = 500

}
