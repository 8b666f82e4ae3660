package app.request

import app.image.target.ViewTarget
import java.util.UUID

/**
 * A [RequestDelegate] for requests with a target.
 */
internal class RequestInfo(
    private val requestId: UUID,
    private val target: ViewTarget<*>
) : RequestDelegate
