package app.login

import androidx.navigation.ui.AppBarConfiguration

/**
 * Calls the supplier on every onNavigateUp() call, so results are never cached.
 */
class BooleanFunctionAdapter(
    private val supplier: () -> Boolean
) : AppBarConfiguration.OnNavigateUpListener {
    override fun onNavigateUp(): Boolean = supplier()
}
