/*
 * Lists when an email report is sent, now or later, and maps each choice to its display label.
 */
package app.email

enum class SendTime(private var selected: Boolean = false) {
    NOW,
    LATER;

    companion object {
        fun getLabel(options: SendTime): String {
            return when (options) {
                NOW -> "Send now"
                LATER -> "Send later"
            }
        }
    }
}
