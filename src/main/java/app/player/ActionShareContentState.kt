/*
 * Holds a share subject, its content and a request code.
 */
package app.player

data class ActionShareContentState(
    val subject: String,
    val content: String,
    val requestCode: Int
)
