/*
 * Drives the name step of topic creation. It fills the name field from the view model's pending
 * topic, writes each edit back to that topic, and flags a taken name when the keyboard's Next
 * action is pressed. The view model belongs to the activity, so the pending topic and the
 * shareEnabled and loadingState2 flags are shared with the other screens of that activity.
 * onViewCreated blanks the field and observes dismissEvent, onStart hides the action bar and
 * bottom navigation, and onResume, which runs later, restores the saved name before subscribing to
 * text changes.
 */
package com.dalvitor.mediaportal.presentation.main.topics.create

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.createViewModelLazy
import app.base.BaseFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dalvitor.mediaportal.R
import com.jakewharton.rxbinding3.widget.textChanges
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_topic_create_step_1_name.*
import app.util.Result
import app.util.makeGone
import app.topics.TopicViewModel

class TopicCreateName : BaseFragment() {

    override val layoutId: Int = R.layout.fragment_topic_create_step_1_name

    /**
     * Keyed on the activity's view model store, so every fragment of the same activity that does
     * this gets the same TopicViewModel instance.
     */
    private val viewModel by createViewModelLazy(TopicViewModel::class, {
        requireActivity().viewModelStore
    }) {
        viewModelFactory
    }

    private val appCompatActivity by lazy {
        activity as AppCompatActivity
    }

    /**
     * Keeps the current text-change subscription so a repeated onResume disposes the old one
     * before subscribing again; the same subscription is also added to stopDisposables.
     */
    private var textChangesDisposable: Disposable? = null

    override fun onResume() {
        super.onResume()


        viewModel.newTopic?.let { topic ->

            topicNameTextInputEditText.let {
                it.setText(topic.topicName)
                // Moves the cursor to the end of the restored text.
                it.setSelection(it.length())
            }

            viewModel.shareEnabled.value = viewModel.isTopicNameTaken(topic.topicName)
        }
        topicNameTextInputEditText.hint = getString(R.string.topic_name)
        textChangesDisposable?.dispose()
        // RxBinding's textChanges emits the current text on subscribe, so the pending topic is
        // saved once right away as well as after every edit.
        stopDisposables.add(topicNameTextInputEditText.textChanges().subscribe({ text ->
            clearErrorViews()
            viewModel.newTopic?.let { newTopic ->
                newTopic.topicName = text.toString().trim()
                viewModel.saveNewTopic(newTopic)
            }

            // shareEnabled becomes true only when the trimmed text is non-empty and
            // isTopicNameTaken returns true for it.
            viewModel.shareEnabled.value = viewModel.isTopicNameTaken(topicNameTextInputEditText.text.toString().trim()) && topicNameTextInputEditText.text.toString().trim().isNotEmpty()
        }, { t ->
            clearErrorViews()
        }).also { textChangesDisposable = it })

        // Only IME_ACTION_NEXT is consumed by returning true; any other action returns false and
        // gets the default handling.
        topicNameTextInputEditText.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                 EditorInfo.IME_ACTION_NEXT -> {

                     // A taken name shows the inline error and sets shareEnabled; a free name sets
                     // loadingState2 and clears shareEnabled.
                     if (viewModel.isTopicNameTaken(topicNameTextInputEditText.text.toString().trim())) {
                         showDuplicateError(getString(R.string.duplicate_topic_name_error_message))
                         viewModel.shareEnabled.value = true
                     } else {
                         viewModel.loadingState2.value = true
                         viewModel.shareEnabled.value = false
                     }

                    true
                }
                else -> false
            }
        }

    }

    override fun onStart() {
        super.onStart()
        appCompatActivity.supportActionBar?.hide()

        appCompatActivity.findViewById<BottomNavigationView>(R.id.bottom_nav).makeGone()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        topicNameTextInputEditText.setText("")

        viewModel.dismissEvent.observe(viewLifecycleOwner) { resource ->

           handleTopicResult(resource)

        }


    }

    /**
     * Removes the error message and the end drawable, and zeroes the padding of the layout's error
     * text view.
     */
    private fun clearErrorViews() {
        topicNameLayout.error = null
        topicNameTextInputEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        topicNameLayout.findViewById<TextView>(R.id.textinput_error).setPadding(0, 0, 0, 0)
    }

    private fun showDuplicateError(errorMessage: String) {
        topicNameLayout.error = errorMessage
        topicNameTextInputEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0)
    }

    /**
     * Only a Success result writes the pending topic's name back into the field; null and any
     * other result are ignored.
     */
    private fun handleTopicResult(resource: Result<Boolean>?) {
        if (resource is Result.Success) {

            viewModel.newTopic?.let { topic ->

                topicNameTextInputEditText.apply {
                    setText(topic.topicName)
                }

            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
