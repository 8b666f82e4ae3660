/*
 * Interface whose onDismiss method receives a callback lambda from the caller.
 */
package app.topiccreate

interface DismissCallback {
    fun onDismiss(callback: () -> Unit)
}
