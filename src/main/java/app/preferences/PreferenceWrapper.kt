package app.preferences

import android.content.Context
import android.preference.PreferenceManager
import com.google.gson.Gson

/**
 * Keeps each value as JSON in the default shared preferences, so PreferenceStore.clearSession
 * (which clears that file) removes them all.
 */
class PreferenceWrapper(context: Context) {

    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)
    private val gson = Gson()

    /**
     * Null when the key is absent or its value does not read as the given type.
     */
    fun <T> get(key: String, type: Class<T>): T? = preferences.getString(key, null)?.let {
        try {
            gson.fromJson(it, type)
        } catch (e: Exception) {
            null
        }
    }

    fun set(key: String, value: Any) {
        preferences.edit().putString(key, gson.toJson(value)).apply()
    }

    fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }
}
