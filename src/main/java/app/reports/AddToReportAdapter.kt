/*
 * Shows report rows in a RecyclerView and hands the report of a tapped row to a listener.
 * setReports replaces the whole backing list and redraws every row. Each row shows the title with
 * the item count in parentheses. A click looks up the row's position at the moment of the click to
 * pick its report.
 */
package app.reports

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.newsfeed.adapter.AddToReportsBottomSheetUiState
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.NewReport

class AddToReportAdapter(
    private val onAddToReportListener: OnAddToReportListener
) : RecyclerView.Adapter<AddToReportAdapter.AddToReportViewHolder>() {

    private val reports = arrayListOf<AddToReportsBottomSheetUiState.ReportItemUiState>()

    /**
     * The items are copied into the adapter's own list, so later changes to the caller's
     * collection are not shown until this is called again.
     */
    fun setReports(list: Collection<AddToReportsBottomSheetUiState.ReportItemUiState>) {
        reports.clear()
        reports.addAll(list)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: AddToReportViewHolder, position: Int) {
        holder.bind(reports[position], onAddToReportListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddToReportViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_add_to_report, parent, false)
        return AddToReportViewHolder(view)
    }

    override fun getItemCount(): Int {
        return reports.size
    }

    /**
     * The view holder is an inner class so that its click handler can read the adapter's current
     * reports list.
     */
    inner class AddToReportViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(
            reportUiState: AddToReportsBottomSheetUiState.ReportItemUiState,
            onAddToReportListener: OnAddToReportListener
        ) {
            // For example, the title "Weekly" with totalItems 12 gives "Weekly (12)". A null at
            // either place is appended as the text "null".
            itemView.findViewById<AppCompatTextView>(R.id.tvReportTitle).text =
                StringBuilder().append(reportUiState.report?.reportTitle)
                    .append(" (").append(reportUiState.report?.currentInstance?.totalItems)
                    .append(')').toString()

            // The position is read when the click happens rather than captured at bind time, so it
            // matches the list after updates. NO_POSITION is skipped, and a row whose report is
            // null ignores the click.
            itemView.setOnClickListener {
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    reports[bindingAdapterPosition].report?.let(onAddToReportListener::onReportSelected)
                }
            }
        }
    }

    interface OnAddToReportListener {
        fun onReportSelected(report: NewReport)
    }
}
