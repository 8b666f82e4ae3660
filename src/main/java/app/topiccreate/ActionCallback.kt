/*
 * Interface through which a caller hands an action lambda to its implementer.
 */
package app.topiccreate

interface ActionCallback {
    fun notifyAction(action: () -> Unit)
}
