package app.settings

sealed class SyncState {
    object IdleState : SyncState()

    class SyncingState protected constructor() : SyncState() {
        /**
         * Anyone can read active, but only SyncingState itself can change it.
         */
        var active = false
            private set
    }
}
