/*
 * Saves editor changes with async apply or blocking commit, per flag.
 */
package app.prefs

import android.content.SharedPreferences

fun SharedPreferences.Editor.applyOrCommit(preferApply: Boolean) {
    if (preferApply) {
        apply()
    } else {
        commit()
    }
}
