/*
 * UI message whose only kind points to a string resource by id.
 */
package app.report

sealed class UiMessage {
    class ResourceMessage constructor(val stringId: Int) : UiMessage()
}
