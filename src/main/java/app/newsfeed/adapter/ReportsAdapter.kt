/*
 * Shows a list of NewReport rows in a RecyclerView, with an optional selection mode in which each
 * row has a checkbox. setReports replaces the rows and setSelectionMode switches modes; both
 * rebind every row. On bind, a row gets its title, status line and corner background, plus a
 * checkbox and click listeners. Outside selection mode a tap passes the report to the listener.
 * Inside it, a tap clicks the checkbox, which updates a separate selection list matched by
 * reportId, and then passes the position to the listener.
 */
package app.newsfeed.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.util.setVisibleOrGone
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.NewReport

/**
 * The reports list passed in is the one setReports clears and refills, so a caller's own list is
 * changed in place.
 */
class ReportsAdapter(
    private val reports: MutableList<NewReport> = ArrayList(),
    private val listener: OnReportSelectListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * onReportSelected gets the tapped report outside selection mode; onReportToggled gets the
     * adapter position after a tap in selection mode.
     */
    interface OnReportSelectListener {
        fun onReportSelected(report: NewReport)
        fun onReportToggled(position: Int)
    }

    private var selectionMode = false
    /**
     * Holds at most one entry per reportId, because addSelected checks isSelected first.
     */
    private val selectedReports: MutableList<NewReport> = ArrayList()

    override fun getItemCount(): Int = reports.size

    fun getReport(position: Int): NewReport = reports[position]

    /**
     * Returns the internal list itself, not a copy, so it reflects later selection changes.
     */
    fun getSelectedReports(): List<NewReport> = selectedReports

    /**
     * Turning the mode off always clears the selection, even if it was already off, and every call
     * rebinds all rows so checkboxes show or hide.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setSelectionMode(enabled: Boolean) {
        if (selectionMode != enabled) {
            selectionMode = enabled
        }
        if (!enabled) {
            clearSelected()
        }
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setReports(newReports: List<NewReport>) {
        // The selection is kept, so a new report with an already selected reportId still shows as
        // checked.
        reports.clear()
        reports.addAll(newReports)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ReportViewHolder).bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.row_report, parent, false)
        return ReportViewHolder(view)
    }

    inner class ReportViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            // Get the report at the current position
            val report =
                reports[position]
            // Update background based on position
            updateItemBackground(itemView, position)

            // Show checkbox only in selection mode
            val checkbox = itemView.findViewById<CheckBox>(R.id.checkBox)
            checkbox.setVisibleOrGone(selectionMode)
            // Detached first; otherwise setting isChecked would fire the listener left on this
            // recycled view and toggle its old position.
            checkbox.setOnCheckedChangeListener(null)
            checkbox.isChecked = isSelected(report)

            // Set Report Title
            val reportTitle = StringBuilder().apply {
                // For example "Weekly (12)"; with no currentInstance the StringBuilder appends the
                // text "null" for the count.
                append(report.reportTitle)
                append(" (")
                append(report.currentInstance?.totalItems)
                append(')')
            }.toString()
            itemView.findViewById<TextView>(R.id.reportTitleText).text = reportTitle

            // Set Report Information
            val reportInfo = StringBuilder().apply {
                // Status name, then a space, then the status date; a null currentInstance appends
                // "null" for each.
                append(report.currentInstance?.statusName)
                append(' ')
                append(report.currentInstance?.getStatusDate())
            }.toString()
            itemView.findViewById<TextView>(R.id.reportStatusText).text = reportInfo

            // Handle checkbox presses
            itemView.findViewById<CheckBox>(R.id.checkBox)
                .setOnCheckedChangeListener { _, isChecked ->
                    if (bindingAdapterPosition < reports.size) {
                        // Toggles the position captured at bind time; the guard skips it when the
                        // holder's current position is past the end of the list.
                        toggleSelection(position, isChecked)
                    }
                }

            when {
                selectionMode.not() -> itemView.setOnClickListener { }

                else -> itemView.isClickable = false
            }

            itemView.setOnClickListener {
                when {
                    // The holder has no adapter position, for example while its row is being
                    // removed, so the tap is ignored.
                    bindingAdapterPosition == RecyclerView.NO_POSITION -> {
                        return@setOnClickListener  // Exit early
                    }
                    selectionMode -> {
                        // Clicking the checkbox fires its check-change listener, so
                        // selectedReports is updated before the listener hears of the toggle.
                        itemView.findViewById<CheckBox>(R.id.checkBox)
                            .performClick()
                        listener.onReportToggled(bindingAdapterPosition)
                    }
                    else -> {
                        // Reads the holder's current position rather than the bound one, so the
                        // report matches the row if positions have shifted.
                        listener.onReportSelected(reports[bindingAdapterPosition])
                    }
                }
            }
        }
    }

    private fun addSelected(report: NewReport) {
        if (!isSelected(report)) {
            selectedReports.add(report)
        }
    }

    private fun clearSelected() {
        selectedReports.clear()
    }

    private fun isSelected(report: NewReport): Boolean =
        selectedReports.any { it.reportId == report.reportId }

    /**
     * Picks the corner shape from the position. With three items, position 0 gets the top radius,
     * 1 gets the flat background and 2 gets the bottom radius. A single item gets rounded corners
     * on all sides.
     */
    private fun updateItemBackground(
        view: View,
        position: Int,
    ) {
        if (itemCount == 1) {
            // Single item - apply rounded corners on all sides
            view.findViewById<ConstraintLayout>(R.id.reportContainer)
                .setBackgroundResource(R.drawable.bg_ripple_white_radius)
        } else if (position == 0) {
            // First item in list - apply rounded corners at the top
            view.findViewById<ConstraintLayout>(R.id.reportContainer)
                .setBackgroundResource(R.drawable.bg_ripples_top_radius)
        } else if (position == itemCount - 1) {
            // Last item in list - apply rounded corners at the bottom
            view.findViewById<ConstraintLayout>(R.id.reportContainer)
                .setBackgroundResource(R.drawable.bg_ripples_bottom_radius)
        } else {
            // Middle items
            view.findViewById<ConstraintLayout>(R.id.reportContainer)
                .setBackgroundResource(R.drawable.bg_ripples_while_flat)
        }
    }

    /**
     * The position must be within reports, since getReport indexes the list directly.
     */
    private fun toggleSelection(position: Int, checked: Boolean) {
        if (checked) {
            addSelected(getReport(position))
        } else {
            removeSelected(getReport(position))
        }
    }

    private fun removeSelected(report: NewReport) {
        if (isSelected(report)) {
            // Removes every entry with this reportId, not just the first.
            selectedReports.removeAll { it.reportId == report.reportId }
        }
    }
}
