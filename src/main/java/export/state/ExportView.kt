/*
 * Callbacks a screen implements to toggle progress, list feeds, show errors and close.
 */
package export.state

import com.dalvitor.mediaportal.domain.models.NewsFeed

interface ExportView {
    fun showProgress()
    fun hideProgress()
    fun showFeeds(items: List<NewsFeed>)
    fun showError()
    fun dismissView()
    fun showEmailSending()
}
