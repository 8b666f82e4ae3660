/*
 * Sync status is either idle or syncing, and the syncing state's active flag is read-only from
 * outside.
 */
package app.settings

sealed class SyncState {
    object IdleState : SyncState()

    class SyncingState(active: Boolean) : SyncState() {
        var active = active
            private set
    }
}
