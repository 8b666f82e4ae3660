/*
 * Holds the state of the sentiment filter screen: the full list loaded once from the use case, a
 * pending selection list wrapped in Event, a count label, and toggle events. toggleSentiment flips
 * a Sentiment's flag and emits it. updateSelection adds it to the pending list or removes it,
 * depending on that flag. applySelection marks the full list against a given set and makes that
 * set the pending list. updateSelectedCountLabel builds its text from the pending list's size.
 */
package sentiment.filter

import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.domain.repository.TopicRepository
import app.topic.GetSentimentFiltersUseCase
import app.util.Event
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.Sentiment
import javax.inject.Inject

class SentimentFilterViewModel @Inject constructor(
    private val topicsRepository: TopicRepository,
    getSentimentFiltersUseCase: GetSentimentFiltersUseCase,
    private val resourcesManager: Resources
) : ViewModel() {

    private val sentimentFilters = getSentimentFiltersUseCase
    private val sentimentsMutable: MutableLiveData<ArrayList<Sentiment>> = MutableLiveData()
    val sentiments: LiveData<ArrayList<Sentiment>> = sentimentsMutable
    private val selectedCountMutable: MutableLiveData<String> = MutableLiveData("")
    val selectedCountText: LiveData<String> = selectedCountMutable
    private val sentimentsStateMutable: MutableLiveData<Event<ArrayList<Sentiment>>> = MutableLiveData()
    val sentimentsState: LiveData<Event<ArrayList<Sentiment>>> = sentimentsStateMutable
    private val sentimentToggleMutable: MutableLiveData<Event<Sentiment>> = MutableLiveData()
    val sentimentToggle: LiveData<Event<Sentiment>> = sentimentToggleMutable


    init {
        // Filters are fetched once, synchronously, when the ViewModel is created.
        sentimentsMutable.value = sentimentFilters.invoke()
    }

    fun updateSelection(sentiment: Sentiment) {
        // peekContent reads the pending list without consuming the event. The same list is changed
        // in place and then wrapped in a new Event so that observers are notified.
        sentimentsStateMutable.value?.peekContent()?.also {
            if (sentiment.isSelected) {
                it.add(sentiment)
            } else {
                it.removeIf { i ->
                    i.id == sentiment.id
                }
            }
            sentimentsStateMutable.value = Event(it)
        } ?: run {
            // The first call starts the pending list with this sentiment alone, whatever its
            // isSelected value.
            sentimentsStateMutable.value = Event(arrayListOf(sentiment))
        }
    }

    fun applySelection(list: ArrayList<Sentiment>) {
        sentimentsMutable.value?.also { sentiments ->
            sentiments.forEach { sentiment ->
                sentiment.isSelected = list.any {
                    // Matching here is by name, while updateSelection removes entries by id.
                    it.name == sentiment.name
                }
            }
            // Setting the same list object again still makes LiveData dispatch, so observers see
            // the in-place flag changes.
            sentimentsMutable.value = sentiments
            sentimentsStateMutable.value = Event(list)
        }
    }

    fun updateSelectedCountLabel() {
        val selectionSize = sentimentsStateMutable.value?.peekContent()?.size
        // For example, three pending items request the plural string for quantity 3, with 3 as its
        // format argument. An empty or absent pending list clears the label instead.
        if ((selectionSize ?: 0) > 0) {
            selectedCountMutable.value = resourcesManager.getQuantityString(
                R.plurals.selected_sentiment, selectionSize ?: 0, selectionSize
            )
        } else {
            selectedCountMutable.value = ""
        }
    }

    fun toggleSentiment(sentiment: Sentiment) {
        // This changes the caller's object, so any list that holds it sees the new flag.
        sentiment.isSelected = !sentiment.isSelected
        sentimentToggleMutable.value = Event(sentiment)
    }
}
