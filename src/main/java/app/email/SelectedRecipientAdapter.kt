/*
 * Shows the chosen email recipients in a reused two-line row layout: the title shows each email,
 * and the subtitle is hidden once per view holder. A tap anywhere on a row calls that recipient's
 * onClicked callback. The action image is looked up, but nothing here changes it.
 */
package app.email

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.emailreport.SelectedRecipientsUiState.SelectedRecipientUiState
import app.util.makeGone
import com.dalvitor.mediaportal.R

class SelectedRecipientAdapter : RecyclerView.Adapter<SelectedRecipientAdapter.SelectedRecipientViewHolder>() {
    /**
     * Callers add and remove entries in this list directly and must notify the adapter themselves,
     * because no method here calls a notify method.
     */
    val recipients: ArrayList<SelectedRecipientUiState> = ArrayList()

    override fun onBindViewHolder(holder: SelectedRecipientViewHolder, position: Int) {
        val recipient = recipients[position]
        holder.bind(recipient)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectedRecipientViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_topic_share_user, parent, false)
        return SelectedRecipientViewHolder(view)
    }

    override fun getItemCount(): Int = recipients.size

    inner class SelectedRecipientViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val titleView: TextView = rootView.findViewById(R.id.titleTextView)
        private val subtitleView: TextView = rootView.findViewById(R.id.subTitleTextView)
        private val actionView: ImageView = rootView.findViewById(R.id.actionItemView)

        /**
         * This runs in init and not in bind, because nothing here makes the subtitle visible
         * again, so hiding it once per holder is enough for every rebind.
         */
        init {
            // hide the subtitle
            subtitleView.makeGone()
        }

        fun bind(recipient: SelectedRecipientUiState) {
            titleView.text = recipient.email
            // The click goes on the whole row rather than the action image, and it is reset on
            // each bind so that recycled rows point at the current recipient.
            rootView.setOnClickListener { onActionClick(recipient, it) }
        }

        private fun onActionClick(recipient: SelectedRecipientUiState, view: View) {
            recipient.onClicked()
        }
    }
}
