/*
 * Base screen for the topic list: it wires the create button, shows confirmation dialogs for
 * removing or permanently deleting topics and topic groups, toggles a search bar in place of the
 * toolbar, and opens a topic options sheet. Subclasses supply setUpViews and setUpObservers, which
 * onViewCreated calls in that order before it creates a loading dialog. Confirmed dialogs call
 * into the activity-scoped TopicViewModel, and renderDeleteState turns the resulting
 * TopicListState into the loading dialog, adapter removals and a summary message. The shared
 * FeedReportViewModel receives postQueryReady(false) after a deletion result and
 * postQueryReady(true) from the options sheet's primary action.
 */
package app.topics

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ActionMode
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import app.base.BaseFragment
import app.feed.report.FeedReportViewModel
import app.topics.ui.TopicSelectionSheet
import app.util.hideSoftKeyboard
import app.util.makeGone
import app.util.newTitledDialogFragment
import app.util.showConfirmDialog
import app.util.showSoftKeyboard
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.domain.models.TopicGroup
import java.util.Locale

abstract class TopicsFragment2 : BaseFragment() {

    override val layoutId = R.layout.fragment_topics

    var menuShown = false
    lateinit var topicsMenuOptionBottomSheet: TopicSelectionSheet
    /**
     * Created in onViewCreated and shown only while a deletion is Loading; it is null until then,
     * so renderDeleteState cannot show or dismiss anything before the view exists.
     */
    private var loadingDialog: DialogFragment? = null

    var actionMode: ActionMode? = null

    /**
     * Both view models are obtained through activityViewModels, so other fragments of the same
     * host activity share these instances.
     */
    val topicsViewModel: TopicViewModel by activityViewModels { viewModelFactory }
    val sharedViewModel: FeedReportViewModel by activityViewModels { viewModelFactory }
    /**
     * Read by renderDeleteState when a Loaded state arrives, so it must be assigned before then.
     */
    lateinit var topicsAdapter: TopicOrderAdapter

    abstract fun setUpViews()
    abstract fun setUpObservers()

    fun bindCreateButton() {
        // Looks the button up in the fragment's root view, so requireView throws if this runs when
        // the fragment has no view.
        requireView().findViewById<FloatingActionButton>(R.id.fabCreateTopic).setOnClickListener { onCreateClick(it) }
    }

    private fun onCreateClick(view: View) {
        // The clicked view is the button itself, so this lookup returns it; disabling it stops a
        // second tap from navigating twice, and nothing in this class enables it again.
        view.findViewById<FloatingActionButton>(R.id.fabCreateTopic).isEnabled = false
        topicsViewModel.trackCreateTopicTap()
        findNavController().navigate(R.id.nav_topic_create_screen)
    }

    /**
     * Confirm handler for both the remove and the permanent-delete dialogs: either way it calls
     * updateTopicSubscriptions with the group name, then dismisses.
     */
    private fun onConfirmRemoveClick(topicList: List<Topic>, groupName: String, alertDialog: AlertDialog, view: View) {
        topicsViewModel.updateTopicSubscriptions(topicList, groupName)
        alertDialog.dismiss()
    }

    private fun onRemoveCancelClick(alertDialog: AlertDialog, view: View) {
        alertDialog.dismiss()
    }

    /**
     * Confirm handler for the group dialog; it unfollows the whole group, then dismisses.
     */
    private fun onConfirmGroupDeleteClick(topicGroup: TopicGroup, alertDialog: AlertDialog, view: View) {
        topicsViewModel.unfollowTopicGroup(topicGroup)
        alertDialog.dismiss()
    }

    private fun onGroupDeleteCancelClick(alertDialog: AlertDialog, view: View) {
        alertDialog.dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setUpViews runs before setUpObservers so that anything it assigns, such as
        // topicsAdapter, exists before a state can arrive.
        setUpViews()
        setUpObservers()
        applyStatusBarInset()
        // Built once per view; renderDeleteState shows it under the tag LoadingDialog while
        // loading and dismisses it on any other state.
        loadingDialog = requireActivity().newTitledDialogFragment(title = getString(R.string.deleting_topic))
    }

    fun allAdministrators(selectedTopics: MutableList<Topic>): Boolean {
        with(selectedTopics) {
            // True only when no topic in the list is an administrator: for [admin, non-admin] the
            // count is 1 against size 2, so false, and an empty list gives 0 == 0, so true.
            return count { (!it.isAdministrator) } == size
        }
    }

    /**
     * Loading shows the dialog, Loaded reports the results and resets the state, and any other
     * state only dismisses the dialog.
     */
    fun renderDeleteState(state: TopicListState) {
        if (state is TopicListState.Loading) {
            loadingDialog?.show(requireActivity().supportFragmentManager, "LoadingDialog")
        } else {
            if (state is TopicListState.Loaded) {
                loadingDialog?.dismiss()
                // A deleted non-administrator topic counts as removed and a deleted administrator
                // topic as deleted; for example, [non-admin deleted, non-admin deleted, admin
                // deleted] gives removed 2, deleted 1, failed 0.
                val numRemovedTopics = state.topics.filter { !it.isAdministrator && it.isDeleted }.size
                val numDeletedTopics = state.topics.filter { it.isAdministrator && it.isDeleted }.size
                val numFailedDeletionTopics = state.topics.filter { it.isDeletionFailed }.size
                val successTopics = state.topics.filter { it.isDeleted }
                // Only topics flagged isDeleted leave the adapter; failed ones stay listed.
                topicsAdapter.removeTopics(successTopics)
                sharedViewModel.postQueryReady(false)
                // The summary branch runs unless every topic failed; in the example 0 != 3, so it
                // runs. An empty list skips it too, since 0 failures equals size 0.
                if (numFailedDeletionTopics != state.topics.size) {
                    val numFilteredTopics = state.topics.size
                    var deletedMessage =
                        if (numFilteredTopics == 1) {
                            getString(
                                R.string.specific_topic_deleted_with_quotes,
                                state.topics[0].topicName
                            )
                        } else {
                            resources.getQuantityString(
                                R.plurals.deleted_topic,
                                numDeletedTopics, numDeletedTopics
                            )
                        }

                    var removedMessage = resources.getQuantityString(
                        R.plurals.removed_topic,
                        numRemovedTopics, numRemovedTopics
                    )

                    // In the example both counts are positive, giving the deleted text, the "and"
                    // string and the removed text; when neither count is positive the message
                    // stays empty and no banner appears.
                    var message =
                        if (numRemovedTopics > 0 && numDeletedTopics > 0) {
                            "$deletedMessage ${getString(R.string.and)} $removedMessage"
                        } else if (numRemovedTopics > 0) {
                            removedMessage
                        } else if (numDeletedTopics > 0) {
                            deletedMessage
                        } else {
                            ""
                        }

                    if (message.isNotEmpty()) {
                        mainActivity.showErrorMessage(message, true)
                    }
                } else {
                    // Reached when every topic failed; the error dialog's try-again action is
                    // empty.
                    val actionDialog = requireContext().showConfirmDialog(
                        getString(R.string.unknown_error_title),
                        getString(R.string.unknown_error_message),
                        getString(R.string.try_again),
                        positiveAction = { }
                    )

                    actionDialog.show()
                }
                // Sets the observed state back to Initial once this result has been handled, so
                // the Loaded result does not stay as the current value.
                topicsViewModel.feedUpdates.value = TopicListState.Initial
            } else {
                loadingDialog?.dismiss()
            }
        }
    }

    /**
     * One dialog serves two flows: isRemove hides the typed confirmation and leaves the button
     * enabled, while delete keeps the button disabled until the typed text matches.
     */
    fun showDeleteTopicDialog(isRemove: Boolean, topicList: List<Topic>, groupName: String) {
        val builder = AlertDialog.Builder(requireContext())
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_delete_topic, null)

        val deleteTextInputEditText: TextInputEditText = dialogView.findViewById(R.id.deleteTextInputEditText)
        val inputLayout: TextInputLayout = dialogView.findViewById(R.id.deleteTextInputLayout)

        deleteTextInputEditText.hint = getString(R.string.type_delete)

        val deleteButton = dialogView.findViewById<TextView>(R.id.buttonDelete)
        val cancelButton = dialogView.findViewById<TextView>(R.id.buttonCancel)

        // Passes true for a permanent delete and false for a remove.
        topicsViewModel.trackDeleteOrLeave(!isRemove)

        if (isRemove) {
            // remove topic confirmation
            deleteButton.text = getString(R.string.remove)
            inputLayout.makeGone()
            builder.setTitle(getString(R.string.remove_topics))
            builder.setMessage(getString(R.string.remove_topics_message))
        } else {
            // delete topic confirmation
            builder.setTitle(getString(R.string.delete_permanently))
            var deleteMessage = getString(R.string.delete_topic_message)
            val currentGroup = topicsViewModel.currentGroup
            if (currentGroup != null) {
                // Counts the loaded topics in the current group; if the selection covers all of
                // them, for example 3 of 3, the last-topic message is used. A null list yields
                // null, which never equals the size, so the default message stays.
                val numTopicsInGroup = topicsViewModel.topicsList.value?.filter { topic ->
                    topic.topicGroupId == currentGroup.id
                }?.size
                if (numTopicsInGroup == topicList.size) {
                    deleteMessage = getString(R.string.last_topic_delete_topic_message)
                }
            }
            builder.setMessage(deleteMessage)
            deleteButton.isEnabled = false
            deleteButton.setTextColor(resources.getColor(R.color.neutral_700_base, null))
        }

        // Attached in both flows; in remove mode the input is gone, so the button keeps its
        // initial enabled state.
        deleteTextInputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(sequence: CharSequence, p1: Int, p2: Int, p3: Int) {}

            override
            fun afterTextChanged(editable: Editable) {
                val str = editable.toString()
                val deleteText = getString(R.string.delete).toUpperCase()
                // The comparison is case-sensitive against the upper-cased delete string, so the
                // same letters typed in lower case leave the button disabled, and the colour
                // follows the enabled state.
                if (str.equals(deleteText, false)) {
                    deleteButton.isEnabled = true
                    deleteButton.setTextColor(resources.getColor(R.color.red_900, null))
                } else {
                    deleteButton.isEnabled = false
                    deleteButton.setTextColor(resources.getColor(R.color.neutral_700_base, null))
                }
            }
        })

        builder.setView(dialogView)

        val dialog = builder.create()
        dialog.show()

        // Listeners go on the inflated buttons directly rather than through the builder, so each
        // handler dismisses the dialog itself.
        deleteButton.setOnClickListener { onConfirmRemoveClick(topicList, groupName, dialog, it) }
        cancelButton.setOnClickListener { onRemoveCancelClick(dialog, it) }
    }

    // delete topic group confirmation
    fun showDeleteGroupDialog(topicGroup: TopicGroup) {
        // Uses the same typed-confirmation pattern as showDeleteTopicDialog but with no remove
        // mode; confirming unfollows the group.
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(getString(R.string.title_delete_group_permanently))
        builder.setMessage(getString(R.string.delete_topic_group_message))

        val dialogView = layoutInflater.inflate(R.layout.dialog_delete_topic, null)
        val deleteButton = dialogView.findViewById<TextView>(R.id.buttonDelete)

        val deleteTextInputEditText: TextInputEditText = dialogView.findViewById(R.id.deleteTextInputEditText)
        deleteTextInputEditText.hint = getString(R.string.type_delete)

        deleteTextInputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(sequence: CharSequence, p1: Int, p2: Int, p3: Int) {}

            override
            fun afterTextChanged(editable: Editable) {
                val str = editable.toString()
                // Upper-cases with the default locale before the case-sensitive match, so the
                // required text follows the device locale.
                val deleteText = getString(R.string.delete).uppercase(Locale.getDefault())
                if (str.equals(deleteText, false)) {
                    deleteButton.isEnabled = true
                    deleteButton.setTextColor(resources.getColor(R.color.red_900, null))
                } else {
                    deleteButton.isEnabled = false
                    deleteButton.setTextColor(resources.getColor(R.color.neutral_700_base, null))
                }
            }
        })

        builder.setView(dialogView)

        val dialog = builder.create()
        dialog.show()
        // Set after show so the button starts disabled and neutral-coloured until the watcher sees
        // a match.
        deleteButton.isEnabled = false
        deleteButton.text = getString(R.string.label_delete_group)
        deleteButton.setTextColor(ResourcesCompat.getColor(resources, R.color.neutral_700_base, null))
        deleteButton.setOnClickListener { onConfirmGroupDeleteClick(topicGroup, dialog, it) }
        val cancelButton = dialogView.findViewById<TextView>(R.id.buttonCancel)
        cancelButton.setOnClickListener { onGroupDeleteCancelClick(dialog, it) }
    }

    /**
     * Swaps the toolbar and the search bar; the search text is cleared both on opening and on
     * closing, so no earlier query survives.
     */
    fun showSearchBar(show: Boolean = true) {
        if (show) {
            requireView().findViewById<MaterialToolbar>(R.id.toolbar).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.searchBarLayout).visibility = View.VISIBLE
            requireView().findViewById<EditText>(R.id.searchBarEditText).text.clear()
            // Focus is requested before the keyboard is shown, so typing goes to the search field.
            requireView().findViewById<EditText>(R.id.searchBarEditText).requestFocus()
            requireActivity().showSoftKeyboard()
        } else {
            requireActivity().hideSoftKeyboard()
            requireView().findViewById<MaterialToolbar>(R.id.toolbar).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.searchBarLayout).visibility = View.GONE
            requireView().findViewById<EditText>(R.id.searchBarEditText).text.clear()
        }
    }

    fun showTopicsMenu(withReport: Boolean) {
        // menuShown guards reading the lateinit sheet before it is first assigned. In this class
        // it is only ever set to true, so every call after the first dismisses the previous sheet before replacing it.
        if (menuShown) {
            topicsMenuOptionBottomSheet.dismiss()
        }
        // A new sheet is built on every call; its primary action posts true to the shared query
        // flag that renderDeleteState sets to false.
        topicsMenuOptionBottomSheet = TopicSelectionSheet(withReport).apply {
            setPrimaryAction {
                sharedViewModel.postQueryReady(true)
            }
        }
        topicsMenuOptionBottomSheet.show(requireActivity().supportFragmentManager, "TopicsMenuOptionBottomSheet")
        menuShown = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
