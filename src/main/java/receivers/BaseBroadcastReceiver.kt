package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Base of the receivers that screens register while they are shown; a subclass calls
 * super.onReceive and handles the intent itself.
 */
open class BaseBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
    }
}
