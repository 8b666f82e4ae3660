/*
 * Shows email send-time options in a RecyclerView, one row per entry of the public items list,
 * with a tick shown only on selected entries. Callers edit items directly, and nothing here
 * notifies RecyclerView, so callers must call a notify method after changing the list. A row click
 * is passed to that option's onClicked callback.
 */
package app.email

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.emailreport.EmailReportUiState.EmailOptionUiState
import app.util.makeGone
import app.util.makeVisible
import com.dalvitor.mediaportal.R

class EmailOptionAdapter : RecyclerView.Adapter<EmailOptionAdapter.EmailOptionViewHolder>() {

    val items: ArrayList<EmailOptionUiState> = ArrayList()

    override fun onBindViewHolder(holder: EmailOptionViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmailOptionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_filter, parent, false)
        return EmailOptionViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    inner class EmailOptionViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val titleView: TextView = rootView.findViewById(R.id.filter_option_title)
        private val tickView: ImageView = rootView.findViewById(R.id.filter_option_tick)

        fun bind(emailOptionUiState: EmailOptionUiState) {
            // When option is null, the title gets null text, which a TextView shows as empty.
            titleView.text = emailOptionUiState.option?.let { SendTime.getLabel(it) }
            if (emailOptionUiState.isSelected) {
                tickView.makeVisible()
            } else {
                // Hiding the tick explicitly matters because rows are recycled and may still show
                // a tick from an earlier selected option.
                tickView.makeGone()
            }
            // The listener is replaced on every bind so that a recycled row reports the option it
            // currently shows.
            rootView.setOnClickListener { onOptionClick(emailOptionUiState, it) }
        }

        private fun onOptionClick(emailOptionUiState: EmailOptionUiState, view: View) {
            emailOptionUiState.onClicked()
        }
    }
}
