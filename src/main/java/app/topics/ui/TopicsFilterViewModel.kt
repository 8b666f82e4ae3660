/*
 * Holds the topic filter's shared state as LiveData: the selected topics, a view state that starts
 * as Confirmed, and a count message built from the selection when asked for.
 */
package app.topics.ui

import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.TopicOrderData
import javax.inject.Inject

class TopicsFilterViewModel @Inject constructor(
    private val resources: Resources
) : ViewModel() {
    private val _viewState = MutableLiveData<DialogResult>(DialogResult.Confirmed)
    val viewState: LiveData<DialogResult> = _viewState

    private val _selectedTopics = MutableLiveData<ArrayList<TopicOrderData>>()
    val selectedTopics: LiveData<ArrayList<TopicOrderData>> = _selectedTopics

    private val _message = MutableLiveData<String>()
    val message: LiveData<String> = _message
    fun setSelectedTopics(list: ArrayList<TopicOrderData>) {
        _selectedTopics.value = list
    }

    fun clearSelection() {
        // Goes through postSelectedTopics, so observers receive a new empty list.
        postSelectedTopics(ArrayList())
    }

    fun updateSelectedCountMessage() {
        val topics = _selectedTopics.value
        // Null and empty selections both give an empty message. Otherwise the size is both the
        // plural quantity and the format argument, so 3 topics picks the form for 3 and fills in
        // 3.
        if (topics.isNullOrEmpty())
            _message.value = ""
        else {
            val num = topics.size
            _message.value =
                resources.getQuantityString(R.plurals.selected_topics, num, num)

        }
    }

    private var selectedFlag: Boolean = false
    fun setFlag(flag: Boolean) {
        selectedFlag = flag
    }

    fun postSelectedTopics(list: ArrayList<TopicOrderData>) {
        // Copies the items into a new list, so later edits to the caller's list do not alter the
        // posted value.
        val selectedTopics = ArrayList<TopicOrderData>()
        selectedTopics.addAll(list)
        _selectedTopics.value = selectedTopics
    }

    fun setViewState(viewState: DialogResult) {
        _viewState.value = viewState
    }
}
