/*
 * Reports either a selected Sentiment or a cancellation to its implementer.
 */
package app.player

import com.dalvitor.mediaportal.domain.models.Sentiment

interface SentimentCallback {
    fun onSentimentSelected(sentiment: Sentiment)
    fun onCancel()
}
