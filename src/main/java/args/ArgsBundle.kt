/*
 * Collects string arguments into an Android Bundle that callers read directly.
 */
package args

import android.os.Bundle

class ArgsBundle {
    val bundle = Bundle()

    fun putString(key: String, value: String) {
        bundle.putString(key, value)
    }
}
