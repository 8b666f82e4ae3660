/*
 * Lets the user edit a start and end date-time, starting from the values in the given
 * CustomDateRange, and passes the pair to the DateRangeListener when Apply is tapped. Tapping one
 * of the four labels sets selectingStart and opens a platform date or time picker seeded from the
 * chosen Date. The fragment receives the result in onDateSet or onTimeSet, which merge the picked
 * fields into that Date, store it and reset the flags. updateDateLabels redraws all four labels
 * after each change and turns them red when out of range, against a floor of twelve months before
 * now. Apply refuses an end that is before the start.
 */
package app.topics.ui

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Build
import android.os.Bundle
import android.text.format.DateFormat
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.DatePicker
import android.widget.TimePicker
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import app.feed.report.BaseFragment
import app.feed.report.FeedReportViewModel
import app.util.formatDate
import app.util.showConfirmDialog
import com.google.android.material.appbar.MaterialToolbar
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.dalvitor.mediaportal.presentation.main.filter.DateRangeListener
import com.dalvitor.mediaportal.presentation.main.filter.FilterItem
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class CustomDateRangeDialog(
    private val compositeDisposable: io.reactivex.disposables.CompositeDisposable,
    private val customDateRange: FilterItem.CustomDateRange,
    private val onApplyCustomDateRangeListener: DateRangeListener
) : BaseFragment(), Toolbar.OnMenuItemClickListener, DatePickerDialog.OnDateSetListener,
    TimePickerDialog.OnTimeSetListener {

    override val layoutId =
        R.layout.dialog_fragment_custom_date_range_filter

    /**
     * Assigned in loadInitialDates from onViewCreated, so every method that reads these dates,
     * updateDateLabels included, must run after the view exists.
     */
    private lateinit var startDate: Date
    private lateinit var endDate: Date
    /**
     * Chooses which Date onDateSet and onTimeSet write to, with false meaning the end date. It is
     * set before a picker opens and cleared by resetSelection.
     */
    private var selectingStart = false
    private var selectingEnd = false
    private lateinit var datePickerDialog: DatePickerDialog
    private lateinit var timePickerDialog: TimePickerDialog

    private val viewModel by activityViewModels<FeedReportViewModel> { viewModelFactory }

    /**
     * Casts the context to MainActivity, so it throws if the dialog is hosted by any other
     * activity.
     */
    private fun applyStatusBarStyle() {
        val window = (context as MainActivity).window
        window.statusBarColor = ContextCompat.getColor(
            this@CustomDateRangeDialog.context as MainActivity, R.color.neutral_900
        )
        val decor = window.decorView
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23. Masking it out with and/inv clears
        // only that bit, so the icons are drawn light, and every other visibility flag keeps its
        // value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            decor.systemUiVisibility =
                decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    private fun updateDateLabels() {
        requireView().findViewById<AppCompatTextView>(R.id.start_date).text =
            startDate.formatDate("EEE, d MMM yyyy", TimeZone.getDefault())
        requireView().findViewById<AppCompatTextView>(R.id.start_time).text =
            startDate.formatDate("h:mm a", TimeZone.getDefault()).lowercase(Locale.getDefault())
        requireView().findViewById<AppCompatTextView>(R.id.end_date).text =
            endDate.formatDate("EEE, d MMM yyyy", TimeZone.getDefault())
        requireView().findViewById<AppCompatTextView>(R.id.end_time).text =
            endDate.formatDate("h:mm a", TimeZone.getDefault()).lowercase(Locale.getDefault())
        // The start labels turn red when the start is below the floor or after the end. The end
        // labels check only the floor, so an inverted range marks just the start pair.
        val minDate = minAllowedMillis()
        updateStartColors(startDate.time < minDate || endDate.before(startDate))
        updateEndColors(endDate.time < minDate)
    }

    /**
     * Initializes state and UI components.
     */
    private fun initialize() {
        loadInitialDates()
        setUpToolbar()
    }

    private fun loadInitialDates() {
        endDate = customDateRange.endDate
        startDate = customDateRange.startDate
        updateDateLabels()
    }

    private fun updateEndColors(isOutOfRange: Boolean) {
        requireView().findViewById<AppCompatTextView>(R.id.end_date).setTextColor(
            ResourcesCompat.getColor(
                resources,
                if (isOutOfRange) R.color.red_700 else R.color.neutral_900,
                null
            )
        )

        requireView().findViewById<AppCompatTextView>(R.id.end_time).setTextColor(
            ResourcesCompat.getColor(
                resources,
                if (isOutOfRange) R.color.red_700 else R.color.neutral_900,
                null
            )
        )
    }

    private fun updateStartColors(isOutOfRange: Boolean) {
        requireView().findViewById<AppCompatTextView>(R.id.start_date).setTextColor(
            ResourcesCompat.getColor(
                resources,
                if (isOutOfRange) R.color.red_700 else R.color.neutral_900,
                null
            )
        )
        requireView().findViewById<AppCompatTextView>(R.id.start_time).setTextColor(
            ResourcesCompat.getColor(
                resources,
                if (isOutOfRange) R.color.red_700 else R.color.neutral_900,
                null
            )
        )
    }

    /**
     * The month index can go negative, for example 2 - 12 = -10, and the lenient Calendar
     * normalizes it to the same month one year earlier. The current time of day is kept, so the
     * floor moves forward on every call.
     */
    private fun minAllowedMillis(): Long {
        val minDate = Calendar.getInstance()
        minDate.set(Calendar.MONTH, minDate.get(Calendar.MONTH) - 12)
        return minDate.time.time
    }

    /**
     * Called after every change, cancel or close, so that the labels and colours always match
     * startDate and endDate.
     */
    private fun resetSelection() {
        selectingStart = false
        selectingEnd = false
        updateDateLabels()
    }

    /**
     * Opens the date picker dialog.
     */
    private fun showDatePicker(date: Date) {
        val calendar = Calendar.getInstance().apply { time = date }
        datePickerDialog = DatePickerDialog(
            requireContext(),
            this,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        // This blocks earlier days in the picker, but onDateSet still checks the floor. If the
        // floor is 14:00 on its day and the stored time is 09:00, choosing that same day gives a
        // date below the floor.
        datePickerDialog.datePicker.minDate = minAllowedMillis()
        // A cancelled picker calls neither onDateSet nor onTimeSet, so the flags are cleared here
        // instead.
        datePickerDialog.setOnCancelListener { resetSelection() }
        datePickerDialog.show()
    }

    /**
     * Opens the time picker dialog.
     */
    private fun showTimePicker(date: Date) {
        val calendar = Calendar.getInstance().apply { time = date }
        timePickerDialog = TimePickerDialog(
            requireContext(),
            this,
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            DateFormat.is24HourFormat(requireContext())
        )
        timePickerDialog.setOnCancelListener { resetSelection() }
        timePickerDialog.show()
    }

    /**
     * Handles toolbar configuration.
     */
    private fun setUpToolbar() {
        // The menu is inflated straight into the toolbar, and its clicks reach onMenuItemClick
        // through the listener set in bindListeners.
        setHasOptionsMenu(true)
        val toolbar = requireView().findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.custom_date_range)
        toolbar.inflateMenu(R.menu.custom_date_range_menu)
        applyStatusBarStyle()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The full-screen theme together with the MATCH_PARENT layout in onStart makes the dialog
        // fill the screen. When dialog is null, the safe call skips the resize.
        setStyle(STYLE_NORMAL, R.style.export_full_screen_dialog_theme)
    }

    override fun onStart() {
        super.onStart()
        val width = WindowManager.LayoutParams.MATCH_PARENT
        val height = WindowManager.LayoutParams.MATCH_PARENT
        dialog?.window?.setLayout(width, height)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Dates load before the listeners are bound, so no click can reach the lateinit dates
        // while they are still unset.
        initialize()
        bindListeners()
    }

    override fun onDateSet(datePicker: DatePicker?, year: Int, month: Int, day: Int) {
        // Starts from the stored Date and replaces only year, month and day, which keeps the
        // previous hour and minute.
        val calendar = Calendar.getInstance().apply {
            time = if (selectingStart) startDate else endDate
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month)
            set(Calendar.DAY_OF_MONTH, day)
        }
        val newDate = calendar.time
        // When the date is rejected, the stored date and the flags stay as they were, so the
        // picker reopened from showMinDateError still edits the same field.
        if (newDate.time < minAllowedMillis()) {
            showMinDateError(newDate.time, selectingStart)
        } else {
            if (selectingStart) startDate = calendar.time else endDate = calendar.time
            resetSelection()
        }
    }

    override fun onTimeSet(timePicker: TimePicker?, hourOfDay: Int, minute: Int) {
        // Replaces only the hour and minute of the stored Date. No floor check is made here, so
        // the red colouring from updateDateLabels is the only sign that the result is out of
        // range.
        val calendar = Calendar.getInstance().apply {
            time = if (selectingStart) startDate else endDate
            set(Calendar.HOUR_OF_DAY, hourOfDay)
            set(Calendar.MINUTE, minute)
        }
        if (selectingStart) startDate = calendar.time else endDate = calendar.time
        resetSelection()
    }

    /**
     * Binds listeners for views.
     */
    private fun bindListeners() {
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).apply {
            setNavigationOnClickListener {
                onNavigationClick(it)
            }

            setOnMenuItemClickListener(this@CustomDateRangeDialog)
        }

        // listeners
        requireView().findViewById<AppCompatTextView>(R.id.start_date).setOnClickListener {
            onStartDateClick(it)
        }
        requireView().findViewById<AppCompatTextView>(R.id.start_time).setOnClickListener {
            onStartTimeClick(it)
        }
        requireView().findViewById<AppCompatTextView>(R.id.end_date).setOnClickListener {
            onEndDateClick(it)
        }
        requireView().findViewById<AppCompatTextView>(R.id.end_time).setOnClickListener {
            onEndTimeClick(it)
        }
    }

    /**
     * Closes without calling the listener, so the edits are discarded.
     */
    private fun onNavigationClick(view: View) {
        // close dialog
        resetSelection()
        dismiss()
    }

    private fun onStartDateClick(view: View) {
        selectingStart = true
        showDatePicker(startDate)
    }

    private fun onStartTimeClick(view: View) {
        selectingStart = true
        showTimePicker(startDate)
    }

    private fun onEndDateClick(view: View) {
        // Clears selectingStart so that a true value left from an earlier start click cannot send
        // this result to startDate.
        selectingStart = false
        selectingEnd = true
        showDatePicker(endDate)
    }

    private fun onEndTimeClick(view: View) {
        selectingStart = false
        selectingEnd = true
        showTimePicker(endDate)
    }

    /**
     * Handles toolbar menu interactions.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        // Returning false for other items lets the menu click pass on to other handlers.
        if (item?.itemId != R.id.action_apply) return false
        // before() is strict, so a start equal to the end is accepted. Returning false keeps the
        // dialog open after the error message.
        if (endDate.before(startDate)) {
            requireActivity().showConfirmDialog(
                title = null,
                message = this.getString(R.string.error_custom_date_range),
                positiveText = this.getString(R.string.ok),
                positiveAction = { /* no action */ }
            )
            return false
        }
        // The listener receives the dates before dismiss, so they are delivered even though the
        // dialog then closes.
        onApplyCustomDateRangeListener.onDateRangeChanged(startDate, endDate)
        dismiss()
        return true
    }

    /**
     * Shows the matching start or end message. Its OK action reopens the date picker, seeded from
     * the stored date, which the rejected choice did not change.
     */
    private fun showMinDateError(time: Long, isStart: Boolean) {
        val minDate = minAllowedMillis()
        if (time < minDate) {
            requireActivity().showConfirmDialog(
                title = null,
                message = this.getString(
                    if (isStart) R.string.error_custom_date_range_start_time_before_min_date else
                        R.string.error_custom_date_range_end_time_before_min_date
                ),
                positiveText = this.getString(R.string.ok),
                positiveAction = {
                    showDatePicker(
                        if (isStart) startDate else endDate
                    )
                }
            )
        }
    }

    companion object {
        /**
         * Builds the dialog and shows it at once under a fixed tag, then returns the instance that
         * is already showing.
         */
        fun create(
            fragmentManager: androidx.fragment.app.FragmentManager,
            compositeDisposable: io.reactivex.disposables.CompositeDisposable,
            customDateRange: FilterItem.CustomDateRange,
            onApplyCustomDateRangeListener: DateRangeListener
        ): CustomDateRangeDialog {
            return CustomDateRangeDialog(
                compositeDisposable,
                customDateRange,
                onApplyCustomDateRangeListener
            ).apply {
                show(fragmentManager, "custom_date_range_dialog")
            }
        }
    }
}
