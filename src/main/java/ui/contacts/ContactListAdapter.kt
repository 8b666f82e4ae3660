/*
 * Paged RecyclerView adapter that shows contacts by name and passes a tapped contact to
 * ContactListener. getItemCount adds rows for a header, a footer and a non-success load state on
 * top of the paged items. toDataPosition shifts adapter positions back to data positions. Every
 * row, whatever its view type, is inflated from the same contact layout and bound by
 * ContactViewHolder. DIFF_CALLBACK matches contacts by id and compares their contents by equality.
 */
package ui.contacts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.topiccreate.ContactListener
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.models.Contact
import com.dalvitor.mediaportal.domain.models.NewsFeed
import androidx.paging.PagedListAdapter
import state.LoadState

class ContactListAdapter(
    private val onContactItemSelectedListener: ContactListener
) :
    PagedListAdapter<Contact, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    private var networkState: LoadState? = null
    private var feeds = mutableMapOf<String, NewsFeed>()
    private val feedsView: Map<String, NewsFeed> = feeds
    private var hasHeader = false
    private var hasFooter = false
    private var query = ""

    // NetworkState
    private fun hasNetworkState(): Boolean {
        // Only a present, non-success load state counts, and it adds one row at the end.
        return networkState != null && networkState !is LoadState.SuccessState
    }

    private fun toDataPosition(position: Int): Int {
        // Shifts by one when a header or a footer is set, so adapter position 3 reads data
        // position 2.
        return if (hasHeader || hasFooter) position - 1 else position
    }

    override fun getItemCount(): Int {
        // These are the extra rows beyond the paged items. A header with a load state adds 2, so
        // 10 contacts show 12 rows; a header and a footer together hit the else branch and add
        // none.
        val end = when {
            hasHeader && !hasFooter && hasNetworkState() -> 2
            !hasHeader && !hasFooter && hasNetworkState() -> 1
            hasHeader && !hasFooter && !hasNetworkState() -> 1
            !hasHeader && hasFooter && !hasNetworkState() -> 1
            !hasHeader && hasFooter && hasNetworkState() -> 2
            else -> 0
        }
        return super.getItemCount() + end
    }

    override fun getItemViewType(position: Int): Int {
        // Only the final row takes the load-state type, and only while such a state is present.
        return if (hasNetworkState() && position == itemCount - 1) {
            R.layout.row_network_state
        } else {
            R.layout.row_news_feed
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val position = toDataPosition(i)

        (holder as ContactViewHolder).bind(getItem(position), i, itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.row_user_list_item, parent, false)
        return ContactViewHolder(view)
    }

    inner class ContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(contact: Contact?, position: Int, size: Int) {
            itemView.apply {
                // Placeholder rows get a null contact, which leaves the name empty.
                findViewById<AppCompatTextView>(R.id.contactName).text = contact?.name?.trimStart()?.trimEnd()
            }
            itemView.setOnClickListener {
                // Taps on placeholder rows are ignored.
                if (contact != null) {
                    onContactItemSelectedListener.onContactSelected(contact)
                }
            }

        }
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Contact>() {
            override fun areContentsTheSame(oldItem: Contact, newItem: Contact): Boolean {
                return oldItem == newItem
            }

            override fun areItemsTheSame(oldItem: Contact, newItem: Contact): Boolean {
                return oldItem.id == newItem.id
                        && oldItem.id == newItem.id
            }
        }
    }
}
