/*
 * Keeps one injected Context as a singleton-scoped dependency.
 */
package app.util

import android.content.Context
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ContextHolder @Inject constructor(private val context: Context)
