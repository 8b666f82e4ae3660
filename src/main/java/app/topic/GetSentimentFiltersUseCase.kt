package app.topic

import com.dalvitor.mediaportal.domain.models.Sentiment
import javax.inject.Inject

/**
 * The sentiments a feed can be filtered by (the non-verified ones), as a fresh list each call.
 */
class GetSentimentFiltersUseCase @Inject constructor() {
    operator fun invoke(): ArrayList<Sentiment> = ArrayList(Sentiment.getSentiments())
}
