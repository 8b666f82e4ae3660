/*
 * Boolean check whose result is the session store's isFirstLaunch value, read again on each call.
 */
package app.newsfeed.adapter

import app.domain.repository.UserSessionStore

internal class SentimentsAllowedCheck(
    private val userSessionStore: UserSessionStore,
) : () -> Boolean {

    override fun invoke() = userSessionStore.isFirstLaunch()
}
