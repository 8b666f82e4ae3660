package com.dalvitor.mediaportal.presentation.main.reports.email

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.chip.Chip
import com.dalvitor.mediaportal.R
import app.email.EmailReportViewModel
import app.email.InternalUserAdapter
import app.emailreport.RecipientPickerUiState
import app.util.dpToPx

class EmailRecipientPickerFragment : BaseFragment(), DatePicker.OnDateChangedListener {

    private lateinit var datePickerDialog: DatePickerDialog
    private lateinit var recipientAdapter: InternalUserAdapter

    override val layoutId: Int get() {
        return R.layout.fragment_email_recipient_picker
    }

    private val viewModel by activityViewModels<EmailReportViewModel> {
        viewModelFactory
    }

    private fun addRecipientChip(state: RecipientPickerUiState.PotentialRecipientUiState) {
        // Inflated with no parent, so the root's XML layout params are dropped. The params built
        // below are passed to addView instead.
        val chip = layoutInflater.inflate(R.layout.view_chip, null) as Chip
        chip.text = state.email

        val layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        layoutParams.bottomMargin = dpToPx(requireContext(), 8f).toInt()

        // The view model is told first, then this chip is removed from the container directly.
        chip.setOnCloseIconClickListener {
            state.onRemoveClicked()
            requireView()
                .findViewById<FlexboxLayout>(R.id.chipContainer)
                .removeView(chip)
        }

        // Insert the chip before the last child of the container
        val container = requireView().findViewById<FlexboxLayout>(R.id.chipContainer)
        // With an empty container the index is -1, which addView treats as an append.
        container.addView(chip, container.childCount - 1, layoutParams)
        // Each state emission that still carries a non-null newly added recipient adds another
        // chip, so the view model is told once this one is in place.
        state.onAdded()
    }

    private fun updateSendButton(state: RecipientPickerUiState.ButtonAddRecipientUiState) {
        requireView().findViewById<Button>(R.id.btnSend).isEnabled = state.isEnabled
    }

    private fun setRecipients(list: List<RecipientPickerUiState.InternalUserUiState>) {
        recipientAdapter.setUsers(list)
    }

    private fun showPotentialRecipient(newlyAddedPotentialRecipient: RecipientPickerUiState.PotentialRecipientUiState?) {
        newlyAddedPotentialRecipient?.let { addRecipientChip(it) }
    }

    private fun setupSendButton() {
        requireView().findViewById<Button>(R.id.btnSend).setOnClickListener {
            viewModel.addAllRecipients()
            findNavController().w()
        }
    }

    private fun setupDatePicker() {
        datePickerDialog = DatePickerDialog(requireContext())
        datePickerDialog
            .setOnDateSetListener { _, _, _, _ -> }
    }

    private fun setupRecyclerList() {
        recipientAdapter = InternalUserAdapter()
        val recipientList = requireView().findViewById<RecyclerView>(R.id.recipientList)
        recipientList.adapter = recipientAdapter
    }

    private fun setupSearchField() {
        requireView().findViewById<EditText>(R.id.etSearchRecipient).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                // A null Editable is ignored, and surrounding whitespace never reaches the filter.
                p0?.toString()?.let { viewModel.filterUsers(it.trim()) }

            }
        })

        requireView().findViewById<EditText>(R.id.etSearchRecipient).setOnEditorActionListener { v, actionId, _ ->
            return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_DONE) {
                viewModel.addExternalRecipient(v.text.toString())
                true
            } else {
                false
            }
        }
    }

    private fun observeViewModel() {
        viewModel.userSelectionState.observe(viewLifecycleOwner, { state ->
            setRecipients(state.internalUsersList)
            showPotentialRecipient(state.newlyAddedPotentialRecipientUiState)
            updateSendButton(state.buttonAddRecipientUiState)
        })
    }

    override fun onPause() {
        super.onPause()
        // performClick calls the listener directly, so every pause adds all recipients and
        // navigates, whatever isEnabled holds.
        requireView().findViewById<Button>(R.id.btnSend).performClick()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter must exist before observing, since every emission calls setRecipients on the
        // lateinit recipientAdapter.
        setupRecyclerList()
        setupDatePicker()
        observeViewModel()
        setupSendButton()
        setupSearchField()
    }

    override fun onDateChanged(p0: DatePicker, p1: Int, p2: Int, p3: Int) {

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
