/*
 * Feeds a RecyclerView with news items. An optional header row sits at position 0, and a
 * network-state row sits at the end while the state is set and is not a Success. The header shifts
 * every item down one place, so adapter positions become newsFeeds indexes through toDataPosition.
 * A selection mode shows checkboxes and collects items in selectedFeeds, while the swipe layout
 * tracks the open row in selectedPosition. Clicks and revealed options are reported to
 * OnItemListener.
 */
package app.newsfeed.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.feed3.CopyrightHeaderViewHolder
import app.feed3.ListState
import app.feed3.NetworkStateViewHolder
import app.feed3.NewsFeedViewHolder
import app.feed3.TotalResultsViewHolder
import app.util.DeviceInfo
import app.util.setVisibleOrGone
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.utils.SwipeLayout

/**
 * newsFeeds backs the data rows and is refilled in place, so a caller that passed in its own list
 * sees it change.
 */
class NewsFeedAdapter(

    val newsFeeds: MutableList<NewsFeed> = mutableListOf(),
    private val context: Context,
    private val deviceProperties: DeviceInfo,
    private var onItemListener: NewsFeedAdapter.OnItemListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Passed to each NewsFeedViewHolder.bind; their setters do not notify, so new values show only
     * when rows are bound again.
     */
    private var showDate: Boolean = false
    private var showSummary: Boolean = false
    private var showImages: Boolean = false
    /**
     * Null or Success means no state row is shown.
     */
    private var networkState: ListState? = null
    @SuppressLint("NotifyDataSetChanged")
    fun replaceNewsFeeds(newsFeeds: List<NewsFeed>) {
        this.newsFeeds.clear()
        this.newsFeeds.addAll(newsFeeds)
        notifyDataSetChanged()
    }

    /**
     * Data index of the row whose swipe is active or open, or unselectedValue (-1) when there is
     * none.
     */
    private var selectedPosition = -1
    private var hasHeader: Boolean = false
    /**
     * Records whether the one-time header insert has already been notified.
     */
    private var headerShown: Boolean = false
    private val indexByKey = mutableMapOf<String, Int>()
    private fun hasNetworkState(): Boolean {
        return networkState != null && networkState !is ListState.Success
    }



    /**
     * Example: with a header, a state row and 3 feeds, itemCount is 5. Position 0 is the header, 4
     * is the state row, and 1 to 3 are feeds. The header test comes first, so it wins when both
     * could match.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
          hasHeader && position == 0 -> R.layout.row_header
            hasNetworkState() && position == (itemCount - 1) -> R.layout.row_network_state
           else -> R.layout.row_news_feed
        }
    }

    /**
     * Membership uses contains and remove, so it follows NewsFeed's equality. Callers can read the
     * list but cannot replace it.
     */
    var selectedFeeds: MutableList<NewsFeed> = mutableListOf()
        private set
    /**
     * Shows checkboxes and turns off swiping through applySelectionStyle.
     */
    private var selectionMode = false

    @SuppressLint("NotifyDataSetChanged")
    fun selectAll() {
        newsFeeds.forEach {
            addToSelection(it)
        }

        notifyDataSetChanged()
    }
    private fun addToSelection(newsFeed: NewsFeed) {
        if (selectedFeeds.contains(newsFeed).not()) {
            selectedFeeds.add(newsFeed)
        }
    }

    private fun removeFromSelection(newsFeed: NewsFeed) {
        if (selectedFeeds.contains(newsFeed)) {
            selectedFeeds.remove(newsFeed)
        }
    }
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            R.layout.row_header -> {
              (holder as TotalResultsViewHolder).bind(context, newsFeeds.size.toString(), isSyndicationOff = false)
            }
            R.layout.row_network_state -> {
              (holder as NetworkStateViewHolder).bind(networkState!!, hasHeader.not())
            }
            R.layout.row_news_feed -> {

                // Example: with a header, position 1 binds newsFeeds[0].
                val modifiedPosition =  if (hasHeader) position.minus(1) else position

                // The checkbox listener is detached before isChecked is restored and attached
                // again only afterwards. Without that, rebinding a recycled view would run the
                // previous row's listener and change selectedFeeds.
                applySelectionStyle(holder)
                (holder as NewsFeedViewHolder).bind(newsFeeds[modifiedPosition], showDate, showSummary, showImages)

                (holder.itemView.findViewById<CheckBox>(R.id.checkBox)).setOnCheckedChangeListener(null)
                (holder.itemView.findViewById<CheckBox>(R.id.checkBox)).isChecked = isSelected(newsFeeds[modifiedPosition])
                applySelectionStyle(holder)
                // Receives the data index, not the adapter position.
                bindRowClick(holder, modifiedPosition)
                bindSwipeLayout(holder as NewsFeedViewHolder)
                (holder.itemView.findViewById<CheckBox>(R.id.checkBox)).setOnCheckedChangeListener { _, isChecked ->
                        if ((holder as NewsFeedViewHolder).bindingAdapterPosition == RecyclerView.NO_POSITION) {
                            return@setOnCheckedChangeListener
                        }
                        val modifiedPosition = holder.bindingAdapterPosition.toDataPosition()

                    // A checked row is raised and dimmed to 0.68 alpha. Unchecking restores the
                    // small elevation and full opacity.
                    if (isChecked) {
                        addToSelection(newsFeeds[modifiedPosition])
                        holder.itemView.elevation = context.resources.getDimension(R.dimen.selected_shadow_height)
                        holder.itemView.findViewById<ConstraintLayout>(R.id.contentLayout).alpha = .68F
                    } else {
                        removeFromSelection(newsFeeds[modifiedPosition])
                        holder.itemView.elevation = context.resources.getDimension(R.dimen.margin_padding_small)
                        holder.itemView.findViewById<ConstraintLayout>(R.id.contentLayout).alpha = 1F
                    }
                }
                // Every data row gets the same remove-from-report icon and label, whatever the
                // item.
                holder.itemView.findViewById<ImageView>(R.id.iv_saved_icon).setImageResource(R.drawable.ic_remove_from_report_filled)
                holder.itemView.findViewById<AppCompatTextView>(R.id.tv_save_state).text = context.resources.getString(R.string.remove_from_report)
            }
        }
    }
  /**
   * viewType is the layout id returned by getItemViewType; any other value throws.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
          R.layout.row_copyright_header -> CopyrightHeaderViewHolder.create(parent)
          R.layout.row_header -> TotalResultsViewHolder.create(parent)
          R.layout.row_network_state -> NetworkStateViewHolder.create(parent)
          R.layout.row_news_feed -> NewsFeedViewHolder.create(parent)
            else -> throw IllegalArgumentException("unknown view type $viewType")
        }
     }

    /**
     * For example, 10 feeds with a header and a visible state row give 12 rows. With neither, the
     * feeds alone.
     */
    override fun getItemCount(): Int {
        // Rows shown besides the news feeds
        val extraCount = when {
            // These cases must agree with getItemViewType, which puts the header at 0 and the
            // state row last.
            hasHeader && !hasNetworkState() -> 1
            hasHeader && hasNetworkState() -> 2
            !hasHeader && hasNetworkState() -> 1
            else -> 0
        }
        return newsFeeds.size + extraCount
    }

  /**
   * Clicks are ignored while some row owns the swipe. Otherwise, in selection mode a click toggles
   * the checkbox, which runs its change listener.
   */
  private fun bindRowClick(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<RelativeLayout>(R.id.itemContainer).setOnClickListener { view ->
            if (selectedPosition == unselectedValue) {
                if (selectionMode) {
                    holder.itemView.findViewById<CheckBox>(R.id.checkBox).performClick()
                } else {
                    onRowLongPress(position, view)
                }
                // Reports the adapter position, which still includes the header offset, unlike
                // onItemSelected.
                onItemListener.onItemClick(holder.itemView, holder.bindingAdapterPosition)
            }
        }
    }

    private fun bindSwipeLayout(holder: NewsFeedViewHolder) {
        // Example: with a header, adapter position 3 is passed as data index 2.
        holder.itemView.findViewById<SwipeLayout>(R.id.swipeLayout).setAdapterPosition(holder.adapterPosition.toDataPosition())
        holder.itemView.findViewById<SwipeLayout>(R.id.swipeLayout).setSwipeListener(object : SwipeLayout.SwipeListener {

          // Releases the swipe only if this row holds it, so closing one row never frees another
          // row's selection.
          override fun onSwipeClosed() {
            if (selectedPosition == holder.adapterPosition.toDataPosition()) {
              selectedPosition = unselectedValue
            }
          }

          override fun getSelectedPosition(): Int? {
            return selectedPosition
          }

          override fun onSwipeCompleted(targetState: Int, optionsRevealed: Boolean) {
            if (targetState == 1) {
              if (optionsRevealed) {
                // Options were just revealed on a data row: tell the listener this item was selected
                if (holder.adapterPosition.toDataPosition() != RecyclerView.NO_POSITION) {
                  notifyItemClicked(holder)
                }
              }
            }
          }

          override fun onSwipeStarted() {
            // If not selecting another row, select this one
            if ((selectedPosition == unselectedValue) || (selectedPosition == holder.adapterPosition.toDataPosition())) {
              selectedPosition = holder.adapterPosition.toDataPosition()
            }
          }

          override fun onSwipeMoved(progress: Int, scroll: Int, optionsRevealed: Int) {
            setCardBackground(scroll, holder)
          }
                    })
                // Tapping the action button reports the item the same way as revealing the options
                // does.
                holder.itemView.findViewById<LinearLayout>(R.id.actionButton).setOnClickListener {
                    notifyItemClicked(holder)
                }
            }
    /**
     * Sends a data index, so listeners can index newsFeeds directly.
     */
    private fun notifyItemClicked(holder: NewsFeedViewHolder) {
        onItemListener.onItemSelected(holder.bindingAdapterPosition.toDataPosition())
    }

    private fun onRowLongPress(position: Int, view: View) {
    }
    /**
     * Runs on every bind because views are recycled. The normal branch resets the item's scaleX,
     * the content scaleY, the backgrounds, the elevation and swiping, so a view styled for
     * selection mode looks normal again.
     */
    private fun applySelectionStyle(holder: RecyclerView.ViewHolder) {
        val checkbox: CheckBox = holder.itemView.findViewById(R.id.checkBox)
        checkbox.setVisibleOrGone(selectionMode)

        // Selection mode shrinks the row by deviceProperties.contentWeight and switches swiping
        // off.
        if (selectionMode) {
            holder.itemView.findViewById<ConstraintLayout>(R.id.contentLayout).scaleY =
                deviceProperties.contentWeight
            holder.itemView.scaleX = deviceProperties.contentWeight
            holder.itemView.setBackgroundResource(R.drawable.bg_ripple_white_radius)
            holder.itemView.findViewById<RelativeLayout>(R.id.itemContainer).setBackgroundResource(R.drawable.bg_ripple_white_radius)
            holder.itemView.elevation =
                context.resources.getDimension(R.dimen.margin_padding_small)
            holder.itemView.findViewById<SwipeLayout>(R.id.swipeLayout).scaleY = deviceProperties.contentWeight

            holder.itemView.findViewById<SwipeLayout>(R.id.swipeLayout).setEnabledSwipe(false)
        } else {

            holder.itemView.scaleX = 1F
            holder.itemView.findViewById<ConstraintLayout>(R.id.contentLayout).scaleY = 1F
            holder.itemView.setBackgroundResource(0)
            holder.itemView.findViewById<RelativeLayout>(R.id.itemContainer).setBackgroundResource(R.drawable.ripple_white_background)
            holder.itemView.elevation = 0f
            holder.itemView.findViewById<SwipeLayout>(R.id.swipeLayout).setEnabledSwipe(true)
        }
    }

  /**
   * Only scroll is used: a negative value gives the rounded background, zero or positive the plain
   * one.
   */
  private fun setCardBackground(scroll: Int, holder: NewsFeedViewHolder) {
        if (scroll < 0) {
            holder.itemView.findViewById<RelativeLayout>(R.id.itemContainer).setBackgroundResource(R.drawable.bg_ripple_white_radius)
        } else {
          holder.itemView.findViewById<RelativeLayout>(R.id.itemContainer).setBackgroundResource(R.drawable.ripple_white_background)
        }
    }

    /**
     * Example: with a header, adapter position 3 maps to index 2; without a header the value is
     * unchanged.
     */
    private fun Int.toDataPosition(): Int {
        return if (hasHeader) {
            this.minus(1)
        } else {
            this
        }
    }

    private fun isSelected(newsFeed: NewsFeed): Boolean = selectedFeeds.contains(newsFeed)

    @SuppressLint("NotifyDataSetChanged")
    fun setSelectionMode(value: Boolean) {
        selectionMode = value
        if (!value) {
            selectedFeeds.clear()
        }
        notifyDataSetChanged()
    }

    interface OnItemListener {
        fun onItemSelected(position: Int)
        fun onItemClick(itemView: View, adapterPosition: Int)
    }

    /**
     * Marks selectedPosition as having no swiped row.
     */
    val unselectedValue: Int = -1

    /**
     * Compares the row's visibility before and after to choose the notification. Example: with 10
     * feeds and a header, a non-Success state replaced by null drops itemCount from 12 to 11.
     * notifyItemRemoved(11) then names the former last row. A newly shown row is inserted at the
     * new last position.
     */
    fun setNetworkState(newNetworkState: ListState?) {
        val previousState = this.networkState
        val hadNetworkState = hasNetworkState()
        this.networkState = newNetworkState
        val hasNetworkState = hasNetworkState()
        if (hadNetworkState != hasNetworkState) {
            if (hadNetworkState) {
                notifyItemRemoved(itemCount)
            } else {
                notifyItemInserted(itemCount - 1)
            }
        } else if (hasNetworkState && previousState != newNetworkState) {
            notifyItemChanged(itemCount - 1)
        }
    }

    /**
     * headerShown limits the insert to the first call. Later calls only refresh row 0.
     */
    fun showHeader() {
        // Set before notifying, so itemCount and getItemViewType already count the header when the
        // RecyclerView asks.
        hasHeader = true
        if (!headerShown) {
            notifyItemInserted(0)
            headerShown = true
        }
        notifyItemChanged(0)
    }

    /**
     * Resets only the swipe selection; selectedFeeds and selection mode are untouched, and no row
     * is redrawn.
     */
    fun clearSelection() {
        selectedPosition = unselectedValue
    }
    /**
     * Stores the flags only; nothing is notified, so rows change when they are next bound.
     */
    fun setDisplayOptions(showDate: Boolean, showSummary: Boolean) {
        this.showDate  = showDate
        this.showSummary = showSummary
    }

    fun setShowImages(showImages: Boolean) {
        this.showImages = showImages
    }

    companion object
}
