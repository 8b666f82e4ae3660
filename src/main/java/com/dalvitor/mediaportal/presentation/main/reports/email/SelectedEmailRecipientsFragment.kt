package com.dalvitor.mediaportal.presentation.main.reports.email

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.createViewModelLazy
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import app.email.EmailReportViewModel
import app.email.SelectedRecipientAdapter
import app.email.SelectedRecipientsDirections
import app.emailreport.SelectedRecipientsUiState
import app.topics.ui.RemoveOutletSheet
import app.util.makeGone
import app.util.makeVisible
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dalvitor.mediaportal.R

class SelectedEmailRecipientsFragment : BaseFragment() {
    override val layoutId: Int
        get() = R.layout.fragment_selected_email_receipients

    private lateinit var adapter: SelectedRecipientAdapter
    /**
     * The view model lives in the host activity's store, so every screen using this supplier
     * shares one EmailReportViewModel and its recipient state.
     */
    private val viewModel: EmailReportViewModel by createViewModelLazy(
        EmailReportViewModel::class,
        SelectedActivityStoreSupplier(this)
    ) { viewModelFactory }
    private lateinit var removeOutletDialog: RemoveOutletSheet

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer reads adapter and removeOutletDialog, which are lateinit, so both setups
        // must stay ahead of observeRecipients.
        setupRemoveDialog()
        setupRecyclerView()
        setEmptyStateText()
        observeRecipients()
        setupFabListener()
    }

    private fun setupRemoveDialog() {
        removeOutletDialog = RemoveOutletSheet(getString(R.string.remove_recipient)).apply {
            setOnConfirmAction {
                viewModel.runRecipientAction()
            }
            setOnCancelAction {
                // Cancelling clears the whole selection, so nothing stays marked for removal.
                viewModel.setAllSelected(false)
            }
        }
    }

    private fun updateRemoveDialog(isBottomSheetShown: Boolean) {
        if (isBottomSheetShown) {
            removeOutletDialog.show(childFragmentManager, "MediaOutletRemoveBottomSheetDialog")
        } else {
            // The state can report the sheet hidden when it was never shown; dismissing an unadded
            // sheet is skipped.
            if (removeOutletDialog.isAdded)
                removeOutletDialog.dismiss()
        }
    }

    private fun updateEmptyTopicVisibility(isEmptyMessageShown: Boolean) {
        val emptyTopicLayout = requireView().findViewById<View>(R.id.viewEmptyTopic)
        if (isEmptyMessageShown) {
            emptyTopicLayout.makeVisible()
        } else {
            emptyTopicLayout.makeGone()
        }
    }

    private fun updateRecipients(recipients: List<SelectedRecipientsUiState.SelectedRecipientUiState>) {
        adapter.apply {
            // The list is replaced in full on each emission, so an empty list clears it and the
            // empty-state view takes over.
            this.recipients.clear()
            this.recipients.addAll(recipients)
        }
        adapter.notifyDataSetChanged()
    }

    private fun setupFabListener() {
        requireView().findViewById<FloatingActionButton>(
            R.id.addRecipients
        ).setOnClickListener {
            val action =
                SelectedRecipientsDirections.actionSelectedRecipientsToSearchRecipients()
            findNavController().navigate(action)
        }
    }

    private fun setEmptyStateText() {
        val emptyLayout = requireView().findViewById<View>(R.id.viewEmptyTopic)
        emptyLayout.findViewById<TextView>(R.id.main_message).text = getString(R.string.label_no_recipients)
        emptyLayout.findViewById<TextView>(R.id.sub_message).text =
            getString(R.string.description_no_recipients)
    }

    private fun setupRecyclerView() {
        adapter = SelectedRecipientAdapter()
        requireView().findViewById<RecyclerView>(
            R.id.recipients_list
        ).adapter = adapter
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun observeRecipients() {
        // Each emission drives the list, the sheet and the empty view together, so all three
        // always show the same state.
        viewModel.recipientsState.observe(viewLifecycleOwner) { result ->
            updateRecipients(result.recipients)
            updateRemoveDialog(result.isBottomSheetShown)
            updateEmptyTopicVisibility(result.isEmptyMessageShown)
        }
    }
}
