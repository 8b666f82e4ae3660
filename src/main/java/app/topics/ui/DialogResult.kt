/*
 * Two-state outcome of a dialog: Confirmed or Dismissed.
 */
package app.topics.ui

sealed class DialogResult {
    object Confirmed : DialogResult()
    object Dismissed : DialogResult()
}
