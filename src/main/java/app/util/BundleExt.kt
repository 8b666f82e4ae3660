/*
 * Writes each map entry into a Bundle, typed by the value's runtime class; the given Bundle, or a
 * new one, is returned.
 */
package app.util

import android.os.Bundle

fun <V> Map<String, V>.putMapIntoBundle(
    bundle: Bundle = Bundle()
): Bundle {
    bundle.apply {
        for ((key, value) in this@putMapIntoBundle) {
            // Other types, null included, are stored as toString text, so a null value becomes
            // "null".
            when (value) {
                is Int -> putInt(key, value)
                is Boolean -> putBoolean(key, value)
                is Double -> putDouble(key, value)
                is Float -> putFloat(key, value)
                is Long -> putLong(key, value)
                else -> putString(key, value.toString())
            }
        }
    }
    return bundle
}
