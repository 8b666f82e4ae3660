package app.request

/**
 * A marker object that represents null request data.
 */
object NullRequestData {

    /**
     * Gives a fixed name instead of the default name with an identity hash.
     */
    override fun toString() = "coil.request.NullRequestData"
}
