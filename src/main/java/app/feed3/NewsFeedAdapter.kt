/*
 * Shows a paged list of news feed items in a RecyclerView, with an optional header row at adapter
 * position 0 and an optional status row after the last item. Pages go through submitList into a
 * private AsyncPagedListDiffer, whose update callbacks shift positions past the header.
 * getItemCount, getItemViewType, toDataPosition and those callbacks all read the same header and
 * network-state flags, so any change to those flags must be paired with a matching notify call,
 * which showHeader, hideHeaders and setNetworkState perform. Feed rows support a multi-select mode
 * whose selection is keyed by media item id, a swipe-to-reveal action tracked through
 * selectedPosition, and tap navigation with an analytics event.
 */
package app.feed3

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.findNavController
import androidx.paging.AsyncPagedListDiffer
import androidx.paging.PagedList
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.analytics.EventParams
import app.navigation.directions.NewsFeedNavDirections
import app.navigation.directions.SearchNavDirections
import app.report3.BaseNewsFeedFragment
import app.today.FeedDirections
import app.topic2.TopicNavigation
import app.util.DeviceInfo
import app.util.makeGone
import app.util.makeVisible
import app.util.setVisibleOrGone
import app.util.showConfirmDialog
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.FeedTile
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.domain.models.Topic
import com.dalvitor.mediaportal.utils.SwipeLayout
import java.util.Timer
import javax.inject.Inject

/**
 * Uses DIFF_CALLBACK both for the superclass and for its own differ; item reads and list
 * submission are overridden so that only the shifted differ below notifies the RecyclerView.
 */
class NewsFeedAdapter @Inject constructor(
    private val analytics: AnalyticsTracker,
    private val context: Context,
    private val deviceProperties: DeviceInfo
) : PagedListAdapter<NewsFeed, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    /**
     * The adapter's current [ListState] - if any.
     *
     * Comparing with [Success][ListState.Success] is the way you can tell whether to add or remove
     * the "status row".
     */
    private var networkState: ListState? = null

    /**
     * Must be set before a row is tapped on the navigateToNewsFeedList destination, because
     * onItemClicked reads it there and an unset lateinit throws.
     */
    lateinit var feedTile: FeedTile
    var topic: Topic? = null
    /**
     * Read by callers, but changed only through showHeader and hideHeaders, which also notify the
     * row change.
     */
    var hasHeader: Boolean = false
        private set
    private var hasCopyrightHeader = false
    var showSummary = false
    /**
     * The two ...Shown flags make sure a header row is announced with notifyItemInserted only
     * once; later show calls only rebind row 0.
     */
    private var headerShown: Boolean = false
    private var copyrightHeaderShown = false
    /**
     * Changed through setSelectionMode, which redraws every row so that applySelectionStyle and
     * the click branch pick up the new mode.
     */
    private var selectionMode = false
    private var onItemListener: OnItemListener? = null
    /**
     * Passed on to detail navigation; when it is empty, a tap on an unlisted destination does not
     * navigate.
     */
    var searchQuery = ""
    var showDeleteButton: Boolean = false
    var dataLoaded = false
    /**
     * When false, onBindViewHolder collapses every row whose parentId was already bound at another
     * position, and the header is bound with the negated value.
     */
    var parentTitlesEnabled = true
    var headerTitle: String = "0"
    /**
     * Chooses the analytics screen name, the 50-item limit check and the row layout through bind.
     */
    var screen = BaseNewsFeedFragment.FragmentType.FEED_TILE
    private var swiping = false
    private var showShareButton = false
    private var showSaveButton = false

    /**
     * Holds the paged items. It reports list updates in data positions, which a header row moves one adapter
     * position on.
     */
    private val differ = AsyncPagedListDiffer(object : ListUpdateCallback {
        // Example: with a header shown, the differ's insert at data position 0 of 5 items becomes
        // notifyItemRangeInserted(1, 5).
        private fun shift(position: Int) = if (hasHeader || hasCopyrightHeader) position + 1 else position
        override fun onInserted(position: Int, count: Int) = notifyItemRangeInserted(shift(position), count)
        override fun onRemoved(position: Int, count: Int) = notifyItemRangeRemoved(shift(position), count)
        override fun onMoved(fromPosition: Int, toPosition: Int) = notifyItemMoved(shift(fromPosition), shift(toPosition))
        override fun onChanged(position: Int, count: Int, payload: Any?) = notifyItemRangeChanged(shift(position), count, payload)
    }, AsyncDifferConfig.Builder(DIFF_CALLBACK).build())

    /**
     * Returns data-position items; callers convert adapter positions with toDataPosition first.
     */
    override fun getItem(position: Int): NewsFeed? = differ.getItem(position)
    override fun getCurrentList(): PagedList<NewsFeed>? = differ.currentList
    override fun submitList(pagedList: PagedList<NewsFeed>?) = differ.submitList(pagedList)
    override fun submitList(pagedList: PagedList<NewsFeed>?, commitCallback: Runnable?) = differ.submitList(pagedList, commitCallback)

    /**
     * Maps each parentId to the first data position bound for it while parent titles are off; rows
     * with the same parentId at other positions are hidden.
     */
    val parentPositions = mutableMapOf<String, Int?>()

    fun setOnItemListener(onItemListener: OnItemListener) {
        this.onItemListener = onItemListener
    }

    /**
     * The listeners capture the data position of the current bind. Replacing them on each bind
     * keeps a recycled view from acting for its previous row.
     */
    private fun bindCheckBox(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<CheckBox>(R.id.checkBox).setOnCheckedChangeListener { _, isChecked ->
            onSelectionChanged(position, isChecked)

            // The unchecked elevation matches the one applySelectionStyle gives rows in selection
            // mode, so unchecking restores the plain selection look.
            if (isChecked) {
                holder.itemView.elevation = context.resources.getDimension(R.dimen.selected_shadow_height)
                holder.itemView.findViewById<ConstraintLayout>(R.id.contentLayout).alpha = 0.68f
            } else {
                holder.itemView.elevation = context.resources.getDimension(R.dimen.margin_padding_small)
                holder.itemView.findViewById<ConstraintLayout>(R.id.contentLayout).alpha = 1f
            }
        }
        // The click listener only reports the toggle; the selection itself is updated by the
        // checked-change listener above.
        holder.itemView.findViewById<CheckBox>(R.id.checkBox).setOnClickListener { onItemListener?.onItemToggled(holder.itemView, position) }
    }

    /**
     * Taps are ignored while any row is swiped open (selectedPosition is set), so a tap cannot
     * select or navigate past an open action.
     */
    private fun bindItemClick(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<RelativeLayout>(R.id.itemContainer).setOnClickListener {
            if (selectedPosition == noPosition) {
                if (selectionMode) {
                    when {
                        // Blocks adding a 51st item. Deselecting is always allowed because the
                        // tapped item is already selected, and the saved screen has no limit.
                        selectedItems.size >= 50 && !isSelected(getItem(position)) && screen != BaseNewsFeedFragment.FragmentType.SAVED_FRAGMENT -> {
                            if (screen != BaseNewsFeedFragment.FragmentType.SAVED_FRAGMENT) {
                                holder.itemView.context.showConfirmDialog(
                                    context.getString(R.string.share_limit_title),
                                    context.getString(R.string.share_limit_message),
                                    context.getString(android.R.string.ok), {}
                                )
                            }

                        }
                        else -> {
                            // performClick toggles the checkbox, and its listeners update
                            // selectedItems, the row styling and the action mode.
                            holder.itemView.findViewById<CheckBox>(R.id.checkBox).performClick()
                        }
                    }
                } else {
                    // Outside selection mode a tap opens the item's details.
                    onItemClicked(position, it)
                }
            }
        }
    }

    /**
     * Logs the tap, notifies the listener, and then picks a navigation target from the current
     * destination id. The position passed on is the data position, not the adapter position.
     */
    private fun onItemClicked(position: Int, view: View) {
        // Resolves the media type's string resource; an item without a media type is logged with
        // an empty string.
        val mediaType = getItem(position)?.mediaType?.let {context.resources.getString(it.type)} ?: ""

        // Destinations not listed here, including the Today screen, are reported as "Today".
        val screenName = when (screen) {
            BaseNewsFeedFragment.FragmentType.FEED_TILE -> "Feed Tiles"
            BaseNewsFeedFragment.FragmentType.FEED_LIST_FRAGMENT -> "Feed Items"
            BaseNewsFeedFragment.FragmentType.SEARCH_FRAGMENT -> "Search"
            BaseNewsFeedFragment.FragmentType.SAVED_FRAGMENT -> "Reports"
            BaseNewsFeedFragment.FragmentType.TOPIC_FEEDS_FRAGMENT -> "Topic Items"
            else -> "Today"
        }

        analytics.trackAction(
            "Tap - Media item", EventParams().withScreenName(screenName).withItemId(getItem(position)?.summaryId.orEmpty()).withMediaType(mediaType)
        )

        onItemListener?.onItemTapped(position, view)
        // Each destination has its own directions; only the news feed list passes feedTile and the
        // search query.
        when (view.findNavController().currentDestination?.id) {
            R.id.navigateToNewsFeedList -> view.findNavController().navigate(
                NewsFeedNavDirections.newsFeedDetails(position, searchQuery, feedTile, null, null)
            )
            R.id.nav_topic_feeds_screen -> view.findNavController().navigate(
                TopicNavigation.feedTileAction(position, null, null, null, topic?.topicId.toString())
            )
            R.id.savedFragment -> view.findNavController().navigate(
                NewsFeedNavDirections.newsFeedDetails(position, null, null, null, null)
            )
            R.id.feedFragment -> view.findNavController().navigate(
                FeedDirections.Actions.toSearchFeed(position, null, null, null, topic?.topicId.toString())
            )
            else -> if (searchQuery.isNotEmpty()) {
                // Reached only with a non-empty searchQuery on an unlisted destination.
                view.findNavController().navigate(
                    SearchNavDirections.searchNewsFeedDetails(position, searchQuery, null, null, null)
                )
            }
        }
    }

    /**
     * Swipe bindings
     */
    private fun bindSwipe(holder: NewsFeedViewHolder) {
        // Gives the swipe layout the data position, so the same index space is used as
        // selectedPosition.
        holder.itemView.findViewById<SwipeLayout>(R.id.swipeLayout).setAdapterPosition(toDataPosition(holder.adapterPosition))
        holder.itemView.findViewById<SwipeLayout>(R.id.swipeLayout).setSwipeListener(object : SwipeLayout.SwipeListener {
            override fun onSwipeClosed() {
                // Clears the open-row marker only if this row was the one that was open.
                if (selectedPosition == toDataPosition(holder.adapterPosition) && !swiping) selectedPosition = noPosition
            }

            // Lets the swipe layout compare itself against the row that is currently open.
            override fun getSelectedPosition(): Int? {
                return selectedPosition
            }

            override fun onSwipeCompleted(state: Int, completed: Boolean) {
                when (state) {
                    // The data position is checked against -1 before the action listener is
                    // called.
                    1 -> if (completed && toDataPosition(holder.adapterPosition) != -1) {
                        onItemAction(holder)
                    }
                }
            }

            // A swipe claims selectedPosition only if no row is open or this row already owns it;
            // a swipe on a second row leaves the first row's claim in place.
            override fun onSwipeStarted() {
                when (selectedPosition) {
                    noPosition ->
                        selectedPosition = toDataPosition(holder.adapterPosition)
                    toDataPosition(holder.adapterPosition) -> {
                        selectedPosition = toDataPosition(holder.adapterPosition)
                    }
                    else -> Unit
                }
            }

            // Negative positions get the rounded ripple background and all others the plain
            // ripple.
            override fun onSwipeMoved(start: Int, position: Int, end: Int) {
                updateRippleBackground(position, holder)
            }
        })
        // The revealed action button triggers the same callback as a completed swipe.
        holder.itemView.findViewById<LinearLayout>(R.id.actionButton).setOnClickListener {
            onItemAction(holder)
        }
    }

    /**
     * Selection bindings
     */

    private fun onSelectionChanged(position: Int, isChecked: Boolean) {
        // Called from the checkbox listener, including when onBindViewHolder sets isChecked, so
        // the selection map always follows the checkbox state.
        if (isChecked) {
            getItem(position)?.let { selectFeed(it) }
        } else {
            getItem((position))?.let { removeSelectedFeed(it) }
        }
    }

    /**
     * Both selectFeed and removeSelectedFeed key by mediaItemId, so two NewsFeed objects with the
     * same id count as one selection.
     */
    private fun removeSelectedFeed(newsFeed: NewsFeed) {
        if (isSelected(newsFeed)) {
            selectedItems.remove(newsFeed.mediaItemId)
        }
    }

    /**
     * Counts selected items whose isDatabaseSaved flag is true.
     */
    fun countDatabaseSaved(): Int {
        return selectedItems.values.count { it.isDatabaseSaved }
    }

    /**
     * selectedItemsView is the same map object as selectedItems, so this count changes as
     * selections change.
     */
    val selectedCount: Int get() = selectedItemsView.size

    private fun clearSelectedFeeds() {
        selectedItems.clear()
    }

    interface OnItemListener {
        fun onItemToggled(view: View, position: Int)
        fun onActionPerformed(position: Int)
        fun onItemTapped(position: Int, view: View)
        fun onSelectAll()
        fun onItemLongPressed(view: View, position: Int)
    }

    /**
     * The header kind is irrelevant here: both kinds use row 0, so at most one removal is
     * announced, and only when such a row existed.
     */
    fun hideHeaders() {
        val hadHeaderRow = hasHeader || hasCopyrightHeader
        hasHeader = false
        headerShown = false
        hasCopyrightHeader = false
        copyrightHeaderShown = false
        if (hadHeaderRow) notifyItemRemoved(0)
    }

    /**
     * Example: with a header row, adapter position 3 becomes data position 2. Without one,
     * positions are equal.
     */
    fun toDataPosition(position: Int): Int = if (hasHeader || hasCopyrightHeader) position - 1 else position


    /*Outside control of selectedPosition*/
    var selectedPosition = -1
        /**
         * Holds the data position of the row whose swipe is open, or noPosition when none is open.
         */
        private set

    fun resetSelectedPosition() {
        selectedPosition = noPosition
    }

    /**
     * With no holder, only the marker is set. Otherwise the view's swipe is reset, swipe stays off
     * in selection mode, a second toggle on the same position closes the row, and any
     * multi-selection is cleared.
     */
    fun toggleSwipedPosition(holder: RecyclerView.ViewHolder?, position: Int) {
        swiping = false
        if (holder == null) {
            selectedPosition = position
        } else {
            holder.itemView.findViewById<SwipeLayout>(R.id.swipeLayout)?.setEnabledSwipe(!selectionMode)
            // A second swipe on the same row closes it
            selectedPosition = if (selectedPosition == position) noPosition else position
            holder.itemView.findViewById<SwipeLayout>(R.id.swipeLayout)?.resetSwipe()
            clearSelectedFeeds()
        }
    }

    /**
     * Selects every item in the current list, redraws so the checkboxes show it, and then tells
     * the listener that all items are selected.
     */
    fun reloadSelectedFeeds() {
        clearSelectedFeeds()
        notifyDataSetChanged()
        // Keys that are already present keep their stored object, because selectFeed does not
        // overwrite.
        currentList?.forEach { selectFeed(it) }
        dataLoaded = true
        notifyDataSetChanged()
        onItemListener?.onSelectAll()
    }

    /**
     * Does nothing when the mode is unchanged. The redraw is only queued, so the selection is
     * already cleared by the time rows rebind after the mode is turned off.
     */
    fun setSelectionMode(enabled: Boolean) {
        if (selectionMode != enabled) {
            selectionMode = enabled
            dataLoaded = false
            notifyDataSetChanged()
            if (!enabled) {
                clearSelectedFeeds()
            }
        }
    }

    /**
     * Also clears the map after queuing the redraw; the rebinding rows then show all checkboxes
     * unchecked.
     */
    fun resetSelection() {
        dataLoaded = false
        notifyDataSetChanged()
        clearSelectedFeeds()
    }

    /**
     * The row count depends on hasNetworkState, so that value is compared before and after the
     * change. Example: 10 items plus a header is 11 rows; a loading state makes it 12 and inserts
     * position 11, and returning to Success removes position 11 again.
     */
    fun setNetworkState(state: ListState?) {
        val previousState = networkState
        val hadNetworkState = hasNetworkState()
        networkState = state
        val hasNetworkState = hasNetworkState()

        if (hadNetworkState != hasNetworkState) {
            // After the row is removed, the new itemCount equals the old index of the last row.
            if (hadNetworkState) notifyItemRemoved(itemCount)
            else notifyItemInserted(itemCount - 1)

        } else if (hasNetworkState && previousState != state) {
            notifyItemChanged(itemCount - 1) // network state row is always the last item
        }
    }

    /**
     * Only marks every item of the given list as selected and redraws. The list is not handed to
     * the differ; submitList does that.
     */
    fun submitFeeds(list: PagedList<NewsFeed>) {
        list.forEach { selectFeed(it) }
        notifyDataSetChanged()
    }

    /**
     * Stored flags that are passed to NewsFeedViewHolder.bind on the next bind of each row.
     */
    fun setActionVisibility(shareOnly: Boolean, saveOnly: Boolean) {
        showShareButton = shareOnly
        showSaveButton = saveOnly
    }

    /**
     * Uses bindingAdapterPosition and converts it to a data position for the listener.
     */
    private fun onItemAction(holder: NewsFeedViewHolder) {
        onItemListener?.onActionPerformed(toDataPosition(holder.bindingAdapterPosition))
    }

    private fun updateRippleBackground(position: Int, holder: NewsFeedViewHolder) {
        if (position < 0) {
            holder.itemView.findViewById<RelativeLayout>(R.id.itemContainer).setBackgroundResource(R.drawable.bg_ripple_white_radius)
        } else {
            holder.itemView.findViewById<RelativeLayout>(R.id.itemContainer).setBackgroundResource(R.drawable.ripple_white_background)
        }
    }

    /**
     * Selection mode shrinks the row horizontally by the device's content weight, adds a rounded
     * background and elevation, and turns swiping off; normal mode undoes each of these changes.
     */
    private fun applySelectionStyle(holder: RecyclerView.ViewHolder) {
        holder.itemView.findViewById<CheckBox>(R.id.checkBox).setVisibleOrGone(selectionMode)
        if (selectionMode) {
            // The scale is read from the device only once; 1.0 serves as the "not yet read" value.
            if (scale == 1.0f) {
                scale = deviceProperties.contentWeight
            }

            // The whole item shrinks in width, but only the content and swipe layouts shrink in
            // height.
            holder.itemView.findViewById<ConstraintLayout>(R.id.contentLayout).scaleY = scale
            holder.itemView.scaleX = scale
            holder.itemView.setBackgroundResource(R.drawable.bg_ripple_white_radius)
            holder.itemView.findViewById<RelativeLayout>(R.id.itemContainer).setBackgroundResource(R.drawable.bg_ripple_white_radius)
            holder.itemView.elevation = context.resources.getDimension(R.dimen.margin_padding_small)
            holder.itemView.findViewById<SwipeLayout>(R.id.swipeLayout).scaleY = scale
            holder.itemView.findViewById<SwipeLayout>(R.id.swipeLayout).setEnabledSwipe(false)
        } else {
            // Resets the width scale to 1 because the view may be recycled from a row bound in
            // selection mode.
            holder.itemView.scaleX = 1f
            holder.itemView.findViewById<ConstraintLayout>(R.id.contentLayout).scaleY = 1f
            holder.itemView.setBackgroundResource(0)
            holder.itemView.findViewById<RelativeLayout>(R.id.itemContainer).setBackgroundResource(R.drawable.ripple_white_background)
            holder.itemView.elevation = 0f
            holder.itemView.findViewById<SwipeLayout>(R.id.swipeLayout).setEnabledSwipe(true)
        }
    }

    /**
     * Used as the value of selectedPosition when no row is swiped open.
     */
    val noPosition = -1
    private var scale = 1.0f
    private val delayLong = 200L
    private val delayShort = 100L
    private val delayTimer = Timer("delay", false)

    /** Selected items keyed by media item id */
    private var selectedItems = mutableMapOf<String, NewsFeed>()
    /**
     * Exposes the same map object as selectedItems; selectedCount reads this view.
     */
    val selectedItemsView = selectedItems

    /**
     * Truncates toward zero; for example, 8 dp at density 2.625 gives 21 px, and at density 1.5
     * gives 12 px.
     */
    fun dpToPx(sizeInDp: Float) =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            sizeInDp,
            context.resources.displayMetrics
        ).toInt();

    /**
     * Undoes the 0×0 collapse from onBindViewHolder and gives the row an 8 dp top margin.
     */
    private fun restoreRow(holder: RecyclerView.ViewHolder) {
        val params = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.setMargins(0, dpToPx(8f), 0, 0)
        holder.itemView.layoutParams = params
        holder.itemView.makeVisible()
    }

    /**
     * Keeps the first stored object for an id; restoreSelectedFeeds is the path that replaces
     * stored objects.
     */
    fun selectFeed(newsFeed: NewsFeed) {
        if (!isSelected(newsFeed)) {
            selectedItems[newsFeed.mediaItemId] = newsFeed
        }
    }

    fun showCopyrightHeader() {
        hasCopyrightHeader = true
        if(!copyrightHeaderShown) {
            notifyItemInserted(0)
            copyrightHeaderShown = true
        }
        // Always rebinds row 0 so that a header already shown picks up new content.
        notifyItemChanged(0)
    }

    /**
     * headerTitle, screen and parentTitlesEnabled should be set before this call, since the rebind
     * of row 0 reads them.
     */
    fun showHeader() {
        hasHeader = true
        if (!headerShown) {
            notifyItemInserted(0)
            headerShown = true
        }
        notifyItemChanged(0)
    }

    /**
     * Overwrites entries with the given objects, so stored copies are replaced by the updated
     * ones. Rows are redrawn only when checkboxes are visible.
     */
    fun restoreSelectedFeeds(updatedSelectedItems: List<NewsFeed>) {
        updatedSelectedItems.forEach {
            selectedItems[it.mediaItemId] = it
        }
        if (selectionMode) {
            notifyDataSetChanged()
        }
    }

    /**
     * Header rows: one row at position 0 whenever hasHeader or hasCopyrightHeader is set, even if
     * both are set. Status row: one more when a non-Success state exists. Example: 20 items, a
     * header and a loading state give 22.
     */
    override fun getItemCount(): Int {
        val headerCopyrightCount = when {
            hasHeader && !hasNetworkState() -> 1 // a header
            !hasHeader && hasCopyrightHeader && !hasNetworkState() -> 1 // just a copyright header
            !hasHeader && !hasCopyrightHeader && hasNetworkState() -> 1 // just a network state row
            hasHeader && hasNetworkState() -> 2 // header and network state
            !hasHeader && hasCopyrightHeader && hasNetworkState() -> 2 // copyright header and network state
            else -> 0
        }

        return differ.itemCount + headerCopyrightCount
    }

    override fun getItemViewType(position: Int): Int = when {
        hasHeader && position == 0 -> R.layout.row_header
        hasCopyrightHeader && position == 0 -> R.layout.row_copyright_header
        // With no items, a header and a status row, position 0 is the header and position 1 is the
        // status row.
        hasNetworkState() && position == itemCount - 1 -> R.layout.row_network_state

        else -> R.layout.row_news_feed
    }

    /**
     * "== true" counts only items whose flag is exactly true.
     */
    fun countCopyrightRestricted(): Int =
        selectedItems.values.count { it.isCopyRightRestricted == true }

    fun removeCopyrightRestricted() {
        // filter builds a separate list, so removing entries from the map does not modify the
        // collection being iterated.
        selectedItems.values
            .filter { it.isCopyRightRestricted == true }
            .forEach { removeSelectedFeed(it) }

        notifyDataSetChanged()
    }

    /**
     * View types are the layout resource ids returned by getItemViewType; any other value throws.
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

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            R.layout.row_header ->
                (holder as TotalResultsViewHolder).bind(context, headerTitle, screen, !parentTitlesEnabled)
            R.layout.row_news_feed -> {
                // Every feed row lookup below uses the data position, not the adapter position.
                val dataPosition = toDataPosition(position)

                // Applied before bind and before the listeners, so a recycled view loses any
                // styling from the other mode.
                applySelectionStyle(holder)
                (holder as NewsFeedViewHolder).bind(
                    getItem(dataPosition), showShareButton, showSaveButton, showDeleteButton, showSummary, screen
                )

                bindItemClick(holder, dataPosition)
                bindSwipe(holder)
                // The checkbox listeners must be replaced before isChecked is set below. Setting
                // isChecked can fire the checked-change listener, which then restyles and
                // reselects with this row's position.
                bindCheckBox(holder, dataPosition)

                holder.itemView.findViewById<RelativeLayout>(R.id.itemContainer).setOnLongClickListener {
                    onItemListener?.onItemLongPressed(it, dataPosition)
                    true
                }

                // Placeholder items are null; a null item gives a null key, so it reads as
                // unselected.
                holder.itemView.findViewById<CheckBox>(R.id.checkBox).isChecked = isSelected(getItem(dataPosition))

                // Collapses rows that share a parent. The first data position bound for a parentId
                // becomes its visible row, and later binds at other positions are hidden.
                if (!parentTitlesEnabled && dataPosition < differ.itemCount) {
                    val parentId = getItem(dataPosition)?.parentId
                    if (parentId != null) {
                        if (parentPositions[parentId] == null) {
                            parentPositions[parentId] = dataPosition
                            restoreRow(holder)

                        } else if (parentPositions[parentId] != dataPosition) {
                            // A zero-size layout, together with makeGone, keeps a hidden row from
                            // taking up space in the list.
                            holder.itemView.makeGone()

                            holder.itemView.layoutParams = RecyclerView.LayoutParams(0, 0)
                        } else {
                            // The recorded row is rebound, for example after scrolling, so its
                            // view may have been collapsed while used for another row.
                            restoreRow(holder)
                        }
                    }
                } else if (parentTitlesEnabled && holder.itemView.layoutParams?.width == 0) {
                    // Rows in this mode keep the inflated params, which have no top margin.
                    holder.itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    // Makes a row visible again when its view was collapsed while parent titles
                    // were off.
                    holder.itemView.makeVisible()
                }
            }
            // Because getItemViewType returns this type only when hasNetworkState is true,
            // networkState is non-null here.
            R.layout.row_network_state ->
                (holder as NetworkStateViewHolder).bind(networkState!!, !hasHeader)
        }
    }

    /**
     * A null item, or an item whose id is not a key in the map, counts as unselected.
     */
    private fun isSelected(newsFeed: NewsFeed?): Boolean {
        return selectedItems.containsKey(newsFeed?.mediaItemId)
    }

    /**
     * A Success state produces no status row; only null or Success hide it.
     */
    private fun hasNetworkState(): Boolean = networkState != null && networkState !is ListState.Success

    companion object {

        /**
         * Shared by the superclass constructor and the differ configuration.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<NewsFeed>() {
            // An item is considered the same only when both prospectId and mediaItemId match, so
            // the same media item under a different prospect counts as a different item.
            override fun areItemsTheSame(oldItem: NewsFeed, newItem: NewsFeed): Boolean =
                oldItem.prospectId == newItem.prospectId &&
                        oldItem.mediaItemId == newItem.mediaItemId

            // Any difference found by equals causes the row to be rebound.
            override fun areContentsTheSame(oldItem: NewsFeed, newItem: NewsFeed): Boolean =
                oldItem == newItem
        }
    }
}
