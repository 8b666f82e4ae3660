package app.login

/**
 * Calls the supplier on every a() call, so results are never cached.
 */
class BooleanFunctionAdapter(
    private val supplier: () -> Boolean
) : t0.b_2.c_2 {
    override fun a(): Boolean = supplier()
}
