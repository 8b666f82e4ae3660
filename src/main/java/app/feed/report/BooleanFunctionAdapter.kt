/*
 * Wraps a lambda as a Conditions.BooleanCondition, calling it on each evaluate.
 */
package app.feed.report

import condition.Conditions

class BooleanFunctionAdapter(private val function: () -> Boolean) : Conditions.BooleanCondition {
    override fun evaluate(): Boolean {
        return function()
    }
}
