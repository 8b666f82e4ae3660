/*
 * Boolean check that reads the showSentiments permission from the user session store again on each
 * call.
 */
package app.newsfeed.adapter

import app.domain.repository.UserSessionStore

internal class ShowSentimentsCheck(
    private val userSessionStore: UserSessionStore,
) : () -> Boolean {

    override fun invoke() = userSessionStore.getUserPermissions().showSentiments
}
