package app.report

import com.dalvitor.mediaportal.domain.models.ReportCustomLink

/**
 * Only customLink can be read from outside, because id and exception are private.
 */
sealed class CustomLinkState {

    /**
     * Custom link data was loaded
     */
    class Loaded(private val id: Int, val customLink: ReportCustomLink) : CustomLinkState()

    /**
     * There was an error loading the custom link
     */
    class Failure(private val exception: Exception) : CustomLinkState()
}
