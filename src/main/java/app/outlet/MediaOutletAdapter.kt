/*
 * Shows a paged list of MediaOutlet entries in a RecyclerView, one row per outlet with its trimmed
 * name, and passes a tapped outlet to the listener given to the constructor. Pages arrive through
 * PagedListAdapter, which uses DIFF_CALLBACK to work out which rows changed. getItemCount adds
 * extra rows for a header, a footer and a network-state row, and toDataPosition moves adapter
 * positions back by one when a header or footer is counted. onCreateViewHolder builds a
 * MediaOutletViewHolder for every row, and bind sets its text and click handler.
 */
package app.outlet

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import state.LoadState
import app.topiccreate.MediaOutletListener
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.MediaOutlet
import com.dalvitor.mediaportal.domain.models.NewsFeed

class MediaOutletAdapter(
    private val onMediaOutletItemSelectedListener: MediaOutletListener
) : PagedListAdapter<MediaOutlet, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    private var query = ""
    private var feeds = mutableMapOf<String, NewsFeed>()
    private val visibleFeeds = feeds
    private var loadState: LoadState? = null
    private var hasHeader: Boolean = false
    private var hasFooter: Boolean = false

    /**
     * True while a load state is set and it is anything other than success, such as loading or an
     * error.
     */
    private val shouldShowNetworkState: Boolean
        get() {
            return loadState != null && loadState !is LoadState.SuccessState
        }

    /**
     * The total is the paged item count plus the extra rows. For example, 10 outlets with a header
     * and a non-success load state give 10 + 2 = 12 rows.
     */
    override fun getItemCount(): Int {
        // Extra rows for the header/footer and the network state row
        val extraRows = when {
            hasHeader && !hasFooter && !shouldShowNetworkState -> 1
            hasHeader && !hasFooter && shouldShowNetworkState -> 2
            !hasHeader && !hasFooter && shouldShowNetworkState -> 1
            !hasHeader && hasFooter && !shouldShowNetworkState -> 1
            !hasHeader && hasFooter && shouldShowNetworkState -> 2
            else -> 0
        }
        return super.getItemCount() + extraRows
    }

    /**
     * With a header or a footer, adapter position 1 maps to data item 0.
     */
    private fun Int.toDataPosition() = if (hasHeader || hasFooter) this - 1 else this

    /**
     * Only the last row becomes the network-state type, and only while that state is showing. With
     * itemCount 11, only position 10 gets it.
     */
    override fun getItemViewType(position: Int) =
        if (shouldShowNetworkState && position == itemCount - 1) R.layout.row_network_state
        else R.layout.row_news_feed


    companion object {
        /**
         * A matching id means the same outlet, possibly moved. Full equality then decides whether
         * the row must be rebound.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<MediaOutlet>() {
            override fun areItemsTheSame(
                oldItem: MediaOutlet,
                newItem: MediaOutlet
            ) =
                oldItem.id == newItem.id

            override fun areContentsTheSame(
                oldItem: MediaOutlet,
                newItem: MediaOutlet
            ) =
                oldItem == newItem
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getItem can return null for a placeholder that has not loaded yet, and bind accepts
        // null.
        val outlet = getItem(position.toDataPosition())

        (holder as MediaOutletViewHolder).bind(outlet, position, itemCount)
    }

    inner class MediaOutletViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(outlet: MediaOutlet?, position: Int, size: Int) {
            // A null outlet or name leaves the text null, which gives an empty row.
            itemView.findViewById<AppCompatTextView>(R.id.outletName).text =
                outlet?.name?.trim()?.trimEnd()
            itemView.setOnClickListener { v -> onOutletClicked(outlet, this@MediaOutletAdapter, v) }
        }


        /**
         * A null outlet, such as a placeholder, is ignored, so the listener only ever receives a
         * loaded outlet.
         */
        private fun onOutletClicked(feed: MediaOutlet?, adapter: MediaOutletAdapter, v: View) {
            feed?.let {
                onMediaOutletItemSelectedListener.onMediaOutletSelected(it)
            }

        }

    }

    /**
     * The same layout is inflated for every viewType, so onBindViewHolder's cast to
     * MediaOutletViewHolder holds for every row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        LayoutInflater.from(parent.context)
            .inflate(R.layout.row_user_list_item, parent, false)
            .run {
                MediaOutletViewHolder(this)
            }
}
