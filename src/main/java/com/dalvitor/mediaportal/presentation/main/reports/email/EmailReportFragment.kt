package com.dalvitor.mediaportal.presentation.main.reports.email

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.ListPopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import com.google.android.material.textfield.TextInputEditText
import com.dalvitor.mediaportal.R
import app.email.EmailOptionAdapter
import app.email.EmailReportFragmentDirections
import app.email.EmailReportViewModel
import emailreport.EmailReportUiState
import app.util.makeGone
import app.util.makeVisible
import java.time.LocalDate
import java.time.LocalTime

class EmailReportFragment : BaseFragment(), DatePickerDialog.OnDateSetListener,
    TimePickerDialog.OnTimeSetListener {

    override val layoutId: Int get() = R.layout.fragment_email_report

    private val viewModel by activityViewModels<EmailReportViewModel> {
        viewModelFactory
    }

    private lateinit var adapter: EmailOptionAdapter
    private lateinit var datePicker: DatePickerDialog
    private lateinit var timePicker: TimePickerDialog
    private lateinit var timeList: ListPopupWindow

    private fun renderSendButtonState(state: EmailReportUiState.SendEmailButtonState) {
        requireView().findViewById<Button>(R.id.btnSendReport).isEnabled = state.isEnabled
        requireView().findViewById<Button>(R.id.btnSendReport).text = state.text
    }

    private fun showEmailLaterSection(dateTimeSelectionUiState: EmailReportUiState.DateTimeSelectionUiState) {
        val layoutView = requireView().findViewById<View>(R.id.emailLaterLayout)

        if (dateTimeSelectionUiState.isShown) layoutView
            .makeVisible() else layoutView.makeGone()

        // A null or empty message hides the error line. Any other message is shown as is.
        if (!dateTimeSelectionUiState.errorMessage.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvDateSelectionError).text =
                dateTimeSelectionUiState.errorMessage
            requireView().findViewById<TextView>(R.id.tvDateSelectionError).makeVisible()
        } else {
            requireView().findViewById<TextView>(R.id.tvDateSelectionError).makeGone()
        }

        // The date and time fields are looked up inside emailLaterLayout and rewritten from state
        // on every emission.
        requireView()
            .findViewById<View>(R.id.emailLaterLayout)
            .findViewById<TextInputEditText>(R.id.etDate)
            .setText(dateTimeSelectionUiState.selectedDate.formatted)

        requireView()
            .findViewById<View>(R.id.emailLaterLayout)
            .findViewById<TextInputEditText>(R.id.etTime)
            .setText(dateTimeSelectionUiState.selectedTime.formatted)
    }

    private fun updateRecipientAdapter(emailOptions: List<EmailReportUiState.EmailOptionUiState>) {
        // The list is replaced wholesale, so the adapter is refreshed in full rather than item by
        // item.
        adapter.items.clear()
        adapter.items.addAll(emailOptions)
        adapter.notifyDataSetChanged()
    }

    private fun setAutoSendChecked(isChecked: Boolean) {
        requireView().findViewById<SwitchCompat>(R.id.switchAutoSend).isChecked = isChecked
    }

    private fun setLoadingVisible(isLoading: Boolean) {
        val progressBar = requireView().findViewById<ProgressBar>(R.id.pbEmailReport)
        if (isLoading) {
            progressBar.makeVisible()
        } else {
            progressBar.makeGone()
        }
    }

    private fun setStatusText(statusText: String) {
        requireView().findViewById<TextView>(R.id.tvStatus).text = statusText
    }

    private fun showTimeOptions(state: EmailReportUiState) {
        // A new adapter is built on every emission from the current formattedTimes.
        val options = TimeOptionAdapter(requireContext(), state.formattedTimes)
        timeList.setAdapter(options)
    }

    private fun handleNavigationEvent(userMessages: EmailReportUiState.UserMessageUiState) {
        // Every emission runs this again, so a message left in the next state would be shown
        // twice. clearRecipientError is called right after showing it.
        if (userMessages.message.isNotEmpty()) {
            if (userMessages.isError) mainActivity.showErrorMessage(userMessages.message, true)
            else mainActivity.showSuccessMessage(userMessages.message)

            viewModel.clearRecipientError()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun observeViewModel() {
        viewModel.reportState.observe(viewLifecycleOwner, { state ->
            setStatusText(state.emailRecipientSubtitle)
            updateRecipientAdapter(state.emailOptions)
            // Setting isChecked fires the listener from setupListeners when the value changes, so
            // the state value is passed back to setOptionFlag.
            setAutoSendChecked(state.isToSendACopyToYourself)
            renderSendButtonState(state.sendEmailButton)

            handleNavigationEvent(state.userMessages)
            setLoadingVisible(state.isLoading)
            showEmailLaterSection(state.dateTimeSelectionState)
            showTimeOptions(state)
        })
    }

    private fun setupDatePicker() {
        // DatePickerDialog months are zero-based while monthValue is one-based, so 3 becomes 2.
        datePicker = DatePickerDialog(
            requireContext(),
            this,
            LocalDate.now()
                .year,
            LocalDate.now()
                .monthValue - 1,
            LocalDate.now()
                .dayOfMonth
        )

        // Set to one second before now, so earlier days are blocked while today stays selectable.
        datePicker.datePicker.minDate = System.currentTimeMillis() - 1000

        // false selects the 12-hour clock view.
        timePicker = TimePickerDialog(
            requireContext(),
            this,
            LocalTime
                .now()
                .hour,
            LocalTime
                .now()
                .minute,
            false
        )
    }

    private fun setupTimeList() {
        timeList = ListPopupWindow(requireContext())

        timeList.anchorView = requireView()
            .findViewById<View>(R.id.emailLaterLayout)
            .findViewById<TextInputEditText>(R.id.etTime)
        timeList.width = ConstraintLayout.LayoutParams.MATCH_PARENT
        // The popup closes first. The clicked position indexes formattedTimes and is passed to
        // selectScheduleOption.
        timeList.setOnItemClickListener { _, _, i, _ ->
            timeList.dismiss()
            viewModel.selectScheduleOption(i)
        }
    }

    private fun setupRecyclerView() {
        adapter = EmailOptionAdapter()

        requireView().findViewById<RecyclerView>(R.id.rvUsers)
            .addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))

        requireView().findViewById<RecyclerView>(R.id.rvUsers).adapter = adapter
    }

    private fun setupListeners() {
        requireView().findViewById<ConstraintLayout>(R.id.layoutSettings).setOnClickListener {

            findNavController()
                .navigate(
                    EmailReportFragmentDirections.actionOpenSettings()
                )
        }

        requireView().findViewById<Button>(R.id.btnSendReport).setOnClickListener {
            viewModel.refreshReportData()
        }

        requireView().findViewById<SwitchCompat>(R.id.switchAutoSend)
            .setOnCheckedChangeListener { _, isChecked ->
                viewModel.setOptionFlag(isChecked)
            }

        requireView()
            .findViewById<View>(R.id.emailLaterLayout)
            .findViewById<TextInputEditText>(R.id.etDate).setOnClickListener {
                datePicker.show()
            }

        requireView()
            .findViewById<View>(R.id.emailLaterLayout)
            .findViewById<TextInputEditText>(R.id.etTime).setOnClickListener {
                timeList.show()
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup precedes observeViewModel because showTimeOptions and updateRecipientAdapter use
        // the lateinit timeList and adapter. Listeners are attached only after datePicker and
        // timeList exist.
        setupDatePicker()
        setupTimeList()
        setupRecyclerView()
        observeViewModel()
        setupListeners()
    }

    override fun onDateSet(p0: DatePicker, year: Int, month: Int, day: Int) {
        // Adds back the one that setupDatePicker took off, so month 11 from the picker is sent as
        // 12.
        viewModel.setScheduledDate(year, month + 1, day)
    }

    override fun onTimeSet(p0: TimePicker, hour: Int, min: Int) {
        viewModel.setScheduledTime(hour, min)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Shows one simple_list_item_1 row per formatted time string.
     */
    private class TimeOptionAdapter(
        context: Context,
        list: List<String>
    ) : ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, list)
}
