/*
 * State whose only case carries a text string.
 */
package app.report

sealed class TextState {

    /**
     * Text Set
     */
    class Text(val text: String) : TextState()
}
