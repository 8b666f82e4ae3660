/*
 * Edits an existing topic. The screen shows the TopicDetail held in TopicViewModel.topicDetail:
 * its name, private or shared visibility, shared-user count, brief, search-text and filter labels.
 * User edits are written back onto that same object, which is marked isEdited and enables the
 * apply button. bindTopicDetail fills the views and reinstalls click listeners bound to the
 * current detail. The apply button calls saveTopicDetail, and the view model's save-result event
 * is routed to handleSaveResult. On success that reloads topics and pops back; on failure it shows
 * a dialog, and for Failed and Error results that dialog offers a retry.
 */
package com.dalvitor.mediaportal.presentation.main.topics.edit

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputLayout
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.models.TopicDetail
import com.dalvitor.mediaportal.domain.models.Brief
import com.jakewharton.rxbinding3.widget.textChanges
import app.base.BaseFragment
import app.briefs.BriefFilterDialog
import app.briefs.OnBriefSelectedListener
import app.feed.report.FeedReportViewModel
import search.SearchTextDialog
import app.topiccreate.TopicCreateViewModel
import app.topics.TopicViewModel
import app.util.Result
import app.util.createSimpleDialog
import app.util.hideSoftKeyboard
import app.util.makeGone
import app.util.makeVisible
import app.util.showAlertDialog
import unnamed.setOnThrottledClickListener
import kotlinx.android.synthetic.main.fragment_topic_edit.*

class TopicEditFragment : BaseFragment(), OnBriefSelectedListener {

    override val layoutId: Int = R.layout.fragment_topic_edit

    // Scoped to the activity, so the same instance and its topicDetail stay alive while this
    // fragment navigates to the share and filter screens and comes back.
    private val topicViewModel: TopicViewModel by activityViewModels { viewModelFactory }

    private val sharedViewModel: FeedReportViewModel by activityViewModels { viewModelFactory }


    // Callback from BriefFilterDialog. A null list leaves editedBriefList untouched, but the apply
    // button is still enabled when a detail exists. The label is recomputed from the list size, so
    // a null list reads as all briefs.
    override fun onBriefSelected(selectedHeader: TopicViewModel.BriefScope, list: List<Brief>?, briefList: List<Brief>) {
        topicViewModel.topicDetail.value?.let { detail ->
            list?.let {
                detail.editedBriefList = it
                detail.isEdited = true
            }
            setApplyButtonEnabled()
        }
        // newsFeedIdsList keeps its "" default here, so only the size branch of
        // updateBriefSelectionText can pick a count. For example, 3 of 10 briefs gives the
        // 3-selected text, and 10 of 10 gives all briefs.
        updateBriefSelectionText(briefListSize = list?.size, briefList = briefList)
    }


    override fun onResume() {
        super.onResume()
        topicNameTextInputEditText.hint = getString(R.string.topic_name)

        // removeObservers drops every observer tied to viewLifecycleOwner, including the one added
        // in onViewCreated. This leaves a single binding observer, and it re-binds from the
        // current value on each resume.
        topicViewModel.topicDetail.removeObservers(viewLifecycleOwner)
        topicViewModel.topicDetail.observe(viewLifecycleOwner) { detail ->
            if (detail != null) {
                bindTopicDetail(detail)
            }
        }

        // textChanges also emits the current text on subscribe, so validation runs at once. The
        // subscription is held in pauseDisposables from BaseFragment.
        pauseDisposables.add(
            topicNameTextInputEditText.textChanges()
                .subscribe({ sequence ->
                    resetNameError()
                    // trimStart().trim() is the same as trim(). For example, "  News " is checked
                    // as "News". A non-blank name that is already taken shows the error, disables
                    // apply and returns early, so the detail keeps its previous name.
                    if (topicNameTextInputEditText.text.toString().trimStart()
                            .trim().length > 0) {
                        if (topicViewModel.isTopicNameTaken(topicNameTextInputEditText.text.toString().trimStart().trim())) {
                            showNameError(getString(R.string.duplicate_topic_name_error_message))
                            setApplyButtonEnabled(false)
                            return@subscribe
                        }
                    }

                        // The name is copied only when it differs. The setText in bindTopicDetail
                        // re-emits the same name, and this check keeps that from marking the topic
                        // as edited.
                        topicViewModel.topicDetail.value?.let {
                            if (it.topicName !=
                                sequence.toString().trimStart().trim()
                            ) {
                                it.topicName =
                                    sequence.toString().trimStart().trim()

                                it.isEdited = true
                                setApplyButtonEnabled()
                            }
                        }


                    // A blank name is still stored in the detail above, but apply is forced off
                    // afterwards.
                    if (topicNameTextInputEditText.text.toString().trimStart().trim().isEmpty()) {
                        setApplyButtonEnabled(false)

                    }
                }, { throwable -> resetNameError() })
        )


        // On the Done action the duplicate check runs again, and the keyboard stays open while the
        // error shows. Returning true consumes Done; any other action returns false and gets
        // default handling.
        topicNameTextInputEditText
            .setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (topicViewModel.isTopicNameTaken(topicNameTextInputEditText.text.toString().trimStart().trim())) {
                        showNameError(getString(R.string.duplicate_topic_name_error_message))
                        setApplyButtonEnabled(false)
                    } else {
                        mainActivity.hideSoftKeyboard()
                    }
                    return@OnEditorActionListener true
                }
                return@OnEditorActionListener false
            })

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (topicViewModel.getLocationMap().isNullOrEmpty()) {
            topicViewModel.setBooleanFlagDefault()
        }

        topicViewModel.setSharedVisibility(true)

        topicViewModel.topicDetail.observe(viewLifecycleOwner) { detail ->
            if (detail != null) {
                bindTopicDetail(detail)
            }
        }

        // Null results are dropped here, and handleSaveResult also guards against null.
        topicViewModel.getSaveResultEvent().observe(viewLifecycleOwner) {
                result -> result?.let {
            run {
                handleSaveResult(it)
            }
        }
        }

        topicViewModel.visibilityState().observe(viewLifecycleOwner) { visibility ->
            if (visibility == null) {
                return@observe
            }
            // The when is exhaustive over both visibilities, so each state maps to exactly one
            // option view.
            val selected = when (visibility) {
                TopicViewModel.TopicVisibility.PRIVATE -> privateOption
                TopicViewModel.TopicVisibility.SHARED -> sharedOption
            }
                highlightSelectedOption(selected)
            updateSharedLayoutVisibility(selected)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Clears the error text, the trailing error icon and the padding of the layout's internal
    // error TextView, undoing what showNameError set.
    private fun resetNameError() {
        topicNameTextInputLayout.error = null

        topicNameTextInputEditText.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            0,
            0
        )
        topicNameTextInputLayout
            .findViewById<TextView>(R.id.textinput_error).setPadding(0, 0, 0, 0)
    }

    // A null argument leaves the button's state unchanged; calling with no argument enables it.
    private fun setApplyButtonEnabled(isToEnable: Boolean? = true) {
        isToEnable?.let {
            applyEdit.isEnabled = it
        }
    }

    // Runs on every bindTopicDetail and replaces the previous listeners, so each lambda captures
    // the newest detail.
    private fun setupClickListeners(detail: TopicDetail) {
        privateOption?.setOnClickListener {
            // A topic that is shared with others needs a confirmation before it becomes private
            if (topicViewModel.hasSharedUsers()) {
                showMakePrivateDialog()
            } else {
                setApplyButtonEnabled(true)
                updateSharedUserCount(0)
                topicViewModel.makePrivate()
            }
        }

        sharedOption?.setOnClickListener {
            topicViewModel.makeShared()
        }


        sharedToOthers?.setOnClickListener {
            // True only when the topic currently has no share entries.
            topicViewModel.saveEnabled2?.value = detail.topicShareDetails.isEmpty()
            findNavController().navigate(R.id.action_nav_topic_edit_share)
        }

        filterLayout.setOnClickListener {
            findNavController()
                .navigate(R.id.action_nav_topic_create_screen_to_nav_topic_edit_filter_list_screen)
        }

        searchTextLayout.setOnClickListener {
            SearchTextDialog.show(childFragmentManager, detail.searchText)
        }

        briefsLayout.setOnClickListener {
            // When briefs are not loaded yet, this tap only requests loading. The dialog opens
            // only on a tap made while briefs are present.
            if (topicViewModel.briefs.isNullOrEmpty()) {
                topicViewModel.loadBriefs(true)
            } else {
                openBriefSelection(detail)
            }
        }

        applyEdit.setOnThrottledClickListener({
            // Disabling before the save, together with the throttled listener, keeps rapid taps
            // from starting a second save.
            applyEdit.isEnabled = false
            topicViewModel.saveTopicDetail()
        })

    }

    // Sets the error text and a trailing error icon; resetNameError removes both.
    private fun showNameError(s: String) {
        topicNameTextInputLayout.error = s
        topicNameTextInputEditText.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            R.drawable.ic_error,
            0
        )
    }

    private fun bindTopicDetail(detail: TopicDetail) {
        // This fires the text watcher synchronously. Whatever it does to the apply button is then
        // overridden by the isEdited assignment at the end of this method.
        topicNameTextInputEditText.setText(detail.topicName)

        if (detail.topicShareDetails.isEmpty()) {
            highlightSelectedOption(privateOption)
        } else {
            highlightSelectedOption(sharedOption)
        }

        updateSharedUserCount(detail.topicShareDetails.size)
        // Before any brief edit the label comes from the stored newsFeedIds string; after an edit
        // it comes from the edited list's size.
        if (detail.editedBriefList.isNullOrEmpty()) {
            updateBriefSelectionText(detail.newsFeedIds, null, topicViewModel.briefs)
        } else {
            updateBriefSelectionText(briefListSize = detail.editedBriefList.size, briefList = topicViewModel.briefs)
        }

        searchTextValue.text = if (detail.searchText.isEmpty()) "None" else detail.searchText
        updateSelectedBriefsText(topicViewModel.buildFilterItems(detail))
        setupClickListeners(detail)
        applyEdit.isEnabled = detail.isEdited

    }

    // Sets the filter label, not the brief label. A count of 0 gives "none", and 1 gives the
    // active filter's title. From 2 to list.size it gives the title plus the and_others plural for
    // count - 1; for example, count 3 uses 2. A count above list.size leaves the text unchanged.
    private fun updateSelectedBriefsText(list: List<TopicCreateViewModel.FilterListModel>) {
        val count = topicViewModel.countSelectedFilters(list)
        if (count == 0) {
            filterValue.setText(getString(R.string.none))
            return
        }
        if (count == 1) {
            filterValue.text = topicViewModel.findActiveFilter(list)?.title
            return
        }
        if (count >= 2 && count < list.size + 1) {
            filterValue.text = topicViewModel.findActiveFilter(list)?.title + ' ' + resources.getQuantityString(
                    R.plurals.and_others, count - 1, count - 1
                ) + ' '
        }
    }

    private fun updateSharedUserCount(count: Int) {
        if (count > 0) {
            sharedUsersCount.text =
                resources.getQuantityString(R.plurals.selected_shared_user, count, count)
        } else {
            sharedUsersCount.setText(getString(R.string.none))
        }
    }

    // First branch: a non-empty, comma-separated id string whose entry count differs from the
    // loaded brief count gives "N selected". For example, "4,7,9" against 10 briefs gives 3, and
    // it also counts when briefList is null. Second branch: a positive size that differs from the
    // loaded count. Anything else, including a selection as large as the full list, reads as all
    // briefs.
    private fun updateBriefSelectionText(newsFeedIdsList: String? = "", briefListSize: Int?, briefList: List<Brief>?) {
        val split = newsFeedIdsList?.split(",")
        if (newsFeedIdsList != null && newsFeedIdsList.length > 0 && split?.size != briefList?.size) {
            val textView = briefsValue
            val size: Int = split?.size ?: 0
            textView.text = resources.getQuantityString(R.plurals.selected_individual_brief, size, size)
            return
        }
        if (briefListSize != null && briefListSize > 0 && briefListSize != briefList?.size) {
            briefsValue.text = resources.getQuantityString(
                R.plurals.selected_individual_brief, briefListSize, briefListSize
            )
            return
        }
        briefsValue.setText(getString(R.string.all_briefs))
    }

    // Puts the check icon on the chosen view and clears it from the other option. A null view
    // clears both and skips the visibility update.
    private fun highlightSelectedOption(view: TextView?) {
        val drawable: Drawable? =
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.ic_check_blue_active,
                requireContext().theme
            )

        // Apply to selected view
        view?.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)

        // Clear icons on other view
        val others = listOf(
            privateOption,
            sharedOption
        ).filter { it != view }

        others.forEach {
            it?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }

        // Update UI visibility

        if (view != null) {
            updateSharedLayoutVisibility(view)
        }
    }

    // The share-with-others row shows only for the shared option.
    private fun updateSharedLayoutVisibility(view: TextView) {
        if (view == sharedOption) {
            val v = sharedToOthers
            v.makeVisible()
        } else {
            val vh = sharedToOthers
            vh.makeGone()
        }

    }

    private fun openBriefSelection(detail: TopicDetail) {
        val list = topicViewModel.briefs

        list?.let {
            val allBriefs = TopicViewModel.BriefScope.ALL_BRIEFS
            // Before any edit, the preselection is derived from newsFeedIds; after an edit, it is
            // editedBriefList. The scope is INDIVIDUAL_BRIEFS only for a non-empty selection whose
            // size differs from the full list. For example, 3 of 10 is individual, while 10 of 10
            // or none is all briefs.
            if (detail.editedBriefList.isNullOrEmpty()) {
                val selected = topicViewModel.getSelectedBriefs(list, detail.newsFeedIds)
                val initialScope = when {
                    selected.isNotEmpty() && it.size != selected.size -> TopicViewModel.BriefScope.INDIVIDUAL_BRIEFS
                    else -> allBriefs
                }

                BriefFilterDialog.newInstance(
                    childFragmentManager,
                    stopDisposables,
                    initialScope,
                    it,
                    selected,
                    this
                )
            } else {
                val initialScope = when {
                    detail.editedBriefList.isNotEmpty() && detail.editedBriefList.size != it.size -> TopicViewModel.BriefScope.INDIVIDUAL_BRIEFS
                    else -> allBriefs
                }

                BriefFilterDialog.newInstance(
                    childFragmentManager,
                    stopDisposables,
                    initialScope,
                    it,
                    detail.editedBriefList,
                    this
                )
            }
        }
        // Runs even when the brief list is null and no dialog was opened.
        topicViewModel.saveEnabled2?.value = false
    }

    // Reuses the delete-topic dialog layout with its text input hidden and the confirm button
    // relabelled.
    private fun showMakePrivateDialog() {
        val builder = AlertDialog.Builder(requireContext())
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_delete_topic, null)

        val inputLayout = dialogView.findViewById<TextInputLayout>(R.id.deleteTextInputLayout)
        inputLayout.makeGone()
        val confirmButton = dialogView.findViewById<TextView>(R.id.buttonDelete)
        val cancelButton = dialogView.findViewById<TextView>(R.id.buttonCancel)

        confirmButton.text = getString(R.string.make_private)

        builder.setTitle(getString(R.string.make_topic_private))
        builder.setMessage(getString(R.string.make_topic_private_message))
        builder.setView(dialogView)

        val dialog = builder.create()
        dialog.show()

        // Same steps as the direct private path in setupClickListeners, run only after
        // confirmation.
        confirmButton.setOnClickListener {
            topicViewModel.makePrivate()
            updateSharedUserCount(0)
            setApplyButtonEnabled()
            dialog.dismiss()
        }

        cancelButton.setOnClickListener {
            dialog.dismiss()
        }
    }

    private fun handleSaveResult(state: Result<Boolean>?) {
        if (state == null) {
            return
        }
        // On success the share details are cleared and topics reloaded before popping back, and
        // resetSaveState runs after the pop.
        if (state is Result.Success) {
            topicViewModel.topicShareDetails().clear()
            topicViewModel.loadTopics()
            mainActivity
                .showSuccessMessage(getString(R.string.topic_updated_successfully))

            findNavController().popBackStack()
            topicViewModel.resetSaveState()
            return
        }

        // Failed shows the unknown-error text, and its positive button retries the save.
        if (state is Result.Failed) {
            requireContext().showAlertDialog(
                state.message,
                getString(R.string.unknown_error_message),
                getString(R.string.try_again),
                onPositiveClick = { topicViewModel.saveTopicDetail() }
            ).show()
            return
        }
        if (state is Result.Error) {
            var message = state.message
            // The body text depends on whether the error message contains the no-network string;
            // any other error falls back to the unknown-error text.
            message = if (message.contains(getString(R.string.intercom_no_network_connection))) {
                getString(R.string.no_network_message)
            } else {
                getString(R.string.unknown_error_message)
            }
            requireContext().showAlertDialog(
                state.message,
                message,
                getString(R.string.try_again),
                onPositiveClick = { topicViewModel.saveTopicDetail() }
            ).show()
        } else if (state is Result.FailedWithMessage) {
            // FailedWithMessage shows only its own message with no retry. A result of none of
            // these types changes nothing here.
            requireContext().createSimpleDialog(state.message).show()
        }
    }
}
