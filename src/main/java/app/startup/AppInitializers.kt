/*
 * Runs each injected AppInitializer against the same Application, in whatever order the injected
 * Set iterates.
 */
package app.startup

import android.app.Application
import javax.inject.Inject

class AppInitializers @Inject constructor(private val initializers: Set<@JvmSuppressWildcards AppInitializer>) {
    fun initialize(application: Application) {
        initializers.forEach { it.initialize(application) }
    }
}
