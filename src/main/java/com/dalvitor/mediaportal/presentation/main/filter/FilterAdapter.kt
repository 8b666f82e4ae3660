/*
 * Renders the choices of one FilterOption in a RecyclerView, tracks the user's pending picks, and
 * writes them back to that option only when the apply row is tapped. Depending on the option kind,
 * the rows are filter items or coverage feed tiles, then an optional message row, then a last
 * apply-button row. Multi-select media-type options keep their picks in one of three mutable
 * lists, while single-choice options use selectedFilterItem or selectedTile. The three lists start
 * empty, and updateSelections fills them from the option's current selections. Every tap rebinds
 * the whole list with notifyDataSetChanged, because one tap can move ticks on several rows.
 */
package com.dalvitor.mediaportal.presentation.main.filter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.FeedTile
import com.dalvitor.mediaportal.presentation.main.filter.FilterItem.*
import com.dalvitor.mediaportal.presentation.main.filter.FilterOption.*
import com.jakewharton.rxbinding3.view.clicks
import app.topics.ui.CustomDateRangeDialog
import app.util.makeGone
import app.util.makeInvisible
import app.util.makeVisible
import io.reactivex.disposables.CompositeDisposable

/**
 * Takes the option being edited, the tiles used by coverage, listeners for tap, apply and custom
 * date range, and the fragment manager that shows the date dialog. isNewsFeedScreen selects which
 * media list is seeded and which item source is used.
 */
class FilterAdapter(
    val compositeDisposable: CompositeDisposable,
    val filterOption: FilterOption,
    val feedList: List<FeedTile>?,
    private val context: Context,
    val onFilterOptionSelectedListener: SelectionListener,
    val onSelectFilterItem: DismissListener,
    val isNewsFeedScreen:Boolean,
    private val fragmentManager: FragmentManager,
    val onApplyCustomDateRangeListener: DateRangeListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Fixed at construction. Filter rows take adapter positions 0 until items.size, because the
     * message and apply rows are appended after them, so an adapter position indexes this list
     * directly.
     */
    val items: List<FilterItem>
    /**
     * Pending picks for FILTER_MEDIA_TYPE. The next two lists serve FEED_FILTER_MEDIA_TYPE and
     * FEED_SCREEN_FILTER_MEDIA_TYPE, and each list is read only for its own option kind.
     */
    val mediaTypeSelections = mutableListOf<FilterItem>()
    val feedMediaTypeSelections = mutableListOf<FilterItem>()
    val feedScreenMediaTypeSelections = mutableListOf<FilterItem>()

    // True when every feed media type is already selected; hides the filter message
    var allItemsSelected = false
        private set

    @SuppressLint("NotifyDataSetChanged")
    fun updateSelections() {
        if (isNewsFeedScreen){
            filterOption.feedMediaTypeFilter?.forEach {
                if (it.isSelected) {
                    feedMediaTypeSelections.add(it)
                }
            }

            // This compares the number of selected items with the full media type count from
            // generateMediaType(true).
            if (feedMediaTypeSelections.size == filterOption.generateMediaType(true).size) {
                // For example, 6 picks against 6 generated types sets the flag to true, while 4 of
                // 6 leaves it false and MessageHolder keeps its text.
                allItemsSelected = true
            } else
                allItemsSelected = false
        }
        else{
            if (filterOption == FilterOption.FEED_SCREEN_FILTER_MEDIA_TYPE) {
                filterOption.allTopicsMediaTypeFilter?.forEach {
                    if (it.isSelected) {
                        feedScreenMediaTypeSelections.add(it)
                    }
                }

                // If the all-topics default is the first of several selected items, the list
                // collapses to that default alone, so only its tick shows.
                if (feedScreenMediaTypeSelections.size > 1){
                    if (feedScreenMediaTypeSelections[0] == FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT_ALL_TOPICS
                        && feedScreenMediaTypeSelections[0].isSelected
                    ){
                        feedScreenMediaTypeSelections.clear()
                        feedScreenMediaTypeSelections.add(FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT_ALL_TOPICS)
                    }
                }
            }
            else {
                filterOption.mediaTypeFilter?.forEach {
                    if (it.isSelected) {
                        mediaTypeSelections.add(it)
                    }
                }

                // Same collapse for FILTER_ITEM_ALL_MEDIA_TYPE: [ALL, A, B] becomes [ALL].
                if (mediaTypeSelections.size > 1){
                    if (mediaTypeSelections[0] == FILTER_ITEM_ALL_MEDIA_TYPE
                        && mediaTypeSelections[0].isSelected
                    ){
                        mediaTypeSelections.clear()
                        mediaTypeSelections.add(FILTER_ITEM_ALL_MEDIA_TYPE)
                    }
                }
            }
        }

        // Rebinds all rows so the seeded ticks and the count-dependent message row appear.
        notifyDataSetChanged()
    }

    /**
     * Single choice for time/date and other non-media options. The apply row writes it back to
     * filterOption.
     */
    var selectedFilterItem: FilterItem
    /**
     * Adapter position of the last single-choice or tile pick.
     */
    var selectedPosition = 0
    var selectedTile: FeedTile?
    var dateRangeSelected = false
    /**
     * True only inside onBindViewHolder, so a change to applyButtonHidden made during a bind skips
     * notifyDataSetChanged. RecyclerView rejects that call while it is computing layout.
     */
    private var isBinding = false

    @SuppressLint("NotifyDataSetChanged")
    var applyButtonHidden = false
        set(value) {
            field = value
            if (!isBinding) {
                notifyDataSetChanged()
            }
        }

    init {
        // On the news feed, the feed media option prefers its own feedMediaTypeFilter list and
        // falls back to the generic items when that list is null.
        items = if (isNewsFeedScreen && filterOption == FilterOption.FEED_FILTER_MEDIA_TYPE ) {
            filterOption.feedMediaTypeFilter?: filterOption.getFilterItems()
        } else {
            filterOption.getFilterItems()
        }
        // A previously applied choice takes precedence over the option's default.
        selectedFilterItem = filterOption.filter ?: filterOption.getDefaultFilterItem()
        // A null or empty feedList (no feed tiles loaded yet, as on the topic feed) leaves selectedTile null.
        selectedTile = filterOption.feedTile ?: feedList?.firstOrNull()
    }

    override fun getItemCount(): Int {
        return when(filterOption) {
            // One row per tile plus apply, so 3 tiles give 4 rows. The !! makes a null feedList
            // throw here, so coverage needs a non-null list.
            FILTER_COVERAGE -> {
                feedList?.size?.plus(1)!!
            }
            FilterOption.FEED_FILTER_MEDIA_TYPE -> {
                // The message row is counted only while the pick count differs from the full type
                // count. For example, 5 items with 2 of 6 types picked give 7 rows.
                if (feedMediaTypeSelections.size != filterOption.generateMediaType(true).size)
                    items.size + 2 // for apply button and message
                else
                    items.size + 1 // for apply button
            }
            FILTER_MEDIA_TYPE, FEED_SCREEN_FILTER_MEDIA_TYPE -> items.size + 1
            else -> items.size + 1 // for the apply button
        }

    }

    override fun getItemViewType(position: Int): Int {
        return when(filterOption) {
            FILTER_COVERAGE -> {
                // For coverage, the last row is apply and every earlier row is a tile.
                if (feedList?.size != null && position == itemCount - 1) {
                    return APPLY_BUTTON_VIEW_TYPE
                }

                return FEED_TILE_VIEW_TYPE
            }
            FilterOption.FEED_FILTER_MEDIA_TYPE -> {
                // Continuing the example, 7 rows put the message at 5 and apply at 6, leaving 0 to
                // 4 as filter items. With every type picked, 6 rows put apply at 5.
                if (position == itemCount-2 && feedMediaTypeSelections.size != filterOption.generateMediaType(true).size) {
                     MESSAGE_VIEW_TYPE
                }
                else if (position == itemCount - 1) {
                    APPLY_BUTTON_VIEW_TYPE
                }   else {
                    FILTER_ITEM_VIEW_TYPE
                }
            }
            else -> {
                if (position == itemCount - 1) APPLY_BUTTON_VIEW_TYPE else FILTER_ITEM_VIEW_TYPE
            }
        }

    }

    /**
     * View type codes returned by getItemViewType and consumed by onCreateViewHolder. They only
     * need to be distinct.
     */
    companion object {
        private val FILTER_ITEM_VIEW_TYPE = 0
        private val FEED_TILE_VIEW_TYPE = 1
        private val APPLY_BUTTON_VIEW_TYPE = 2
        private val MESSAGE_VIEW_TYPE = 3
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Raised for the duration of the bind so setters run during it skip notifyDataSetChanged.
        isBinding = true
        when (getItemViewType(position)) {
            FILTER_ITEM_VIEW_TYPE -> (holder as FilterItemHolder).bind(items[position])
            FEED_TILE_VIEW_TYPE -> {
                // Tile positions equal feedList indices because the apply row comes last.
                feedList?.get(position)?.let {
                    (holder as FeedTileHolder).bind(it)
                }

            }
            APPLY_BUTTON_VIEW_TYPE -> (holder as ApplyButtonHolder).bind()
            MESSAGE_VIEW_TYPE -> (holder as MessageHolder).bind()
        }
        isBinding = false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        // Any type other than the three listed falls back to the apply-button holder.
        return when (viewType) {
            FILTER_ITEM_VIEW_TYPE -> FilterItemHolder(
                fragmentManager,
                inflater.inflate(R.layout.row_filter, parent, false)
            )
            // Tiles reuse the filter row layout, so FeedTileHolder fills the same title and tick
            // views.
            FEED_TILE_VIEW_TYPE -> FeedTileHolder(inflater.inflate(R.layout.row_filter, parent, false))
            MESSAGE_VIEW_TYPE -> MessageHolder(inflater.inflate(R.layout.row_media_item_filter_message, parent,false))
            else -> ApplyButtonHolder(inflater.inflate(R.layout.row_search_filter_button, parent, false))
        }
    }

    /**
     * Row for one FilterItem. Its click handler changes the adapter's selection state according to
     * filterOption, then rebinds every row.
     */
    @SuppressLint("NotifyDataSetChanged")
    inner class FilterItemHolder(fragmentManager: FragmentManager, itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                // onDismiss2 runs on every tap, before the position check, so it runs even when
                // the tap is then dropped.
                onSelectFilterItem.onDismiss2()
                val pos = bindingAdapterPosition

                // NO_POSITION means the holder no longer maps to a valid adapter position, for
                // example during an update, so the tap is ignored.
                if (pos == RecyclerView.NO_POSITION) {
                    return@setOnClickListener
                }

                when (filterOption) {
                    FILTER_MEDIA_TYPE -> {
                        when (items[pos]) {
                            // Choosing an "all" entry replaces every other pick with that entry.
                            FILTER_ITEM_ALL_MEDIA_TYPE -> {
                                mediaTypeSelections.clear()
                                mediaTypeSelections.add(FILTER_ITEM_ALL_MEDIA_TYPE)
                                selectedFilterItem = items[pos]
                            }
                            FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT -> {
                                mediaTypeSelections.clear()
                                mediaTypeSelections.add(FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT)
                                selectedFilterItem = items[pos]
                            }
                            else -> {

                                // Any other item toggles in or out of the picks.
                                if (mediaTypeSelections.contains(items[pos])) {
                                    mediaTypeSelections.remove(items[pos])
                                } else {
                                    mediaTypeSelections.add(items[pos])
                                }

                                // An empty list falls back to the default entry, and any real pick
                                // removes the default. For example, [DEFAULT] plus a tap on A
                                // gives [A], and tapping A again gives [DEFAULT].
                                if (mediaTypeSelections.size == 0) {
                                    mediaTypeSelections.add(FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT)
                                } else {
                                    mediaTypeSelections.remove(FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT)
                                }
                            }
                        }
                        // Media-type taps clear the custom-range override so bind shows the list's
                        // own ticks.
                        dateRangeSelected = false
                    }
                    FILTER_TIME_DATE -> {

                        // The custom range leaves the selection unchanged here. The dialog
                        // receives the option's current range and onApplyCustomDateRangeListener.
                        if (items[pos] == FilterItem.FILTER_ITEM_CUSTOM_DATE_RANGE) {
                            CustomDateRangeDialog.create(
                                fragmentManager,
                                compositeDisposable,
                                filterOption.getDateRange(),
                                onApplyCustomDateRangeListener
                            )
                        } else {
                            selectedFilterItem = items[pos]
                            // A preset resets the option's stored range to the values of a new
                            // CustomDateRange before recording the preset as the single choice.
                            val dateRange = FilterItem.CustomDateRange()
                            filterOption.setDateRange(dateRange.endDate, dateRange.startDate)
                            selectedPosition = pos
                            dateRangeSelected = false
                        }
                    }

                    // Same toggle rules as FILTER_MEDIA_TYPE, but on feedMediaTypeSelections,
                    // where FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT is the only "all" entry.
                    FilterOption.FEED_FILTER_MEDIA_TYPE -> {
                        when (items[pos]) {
                            FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT -> {
                                feedMediaTypeSelections.clear()
                                feedMediaTypeSelections.add(FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT)
                                selectedFilterItem = items[pos]
                            }
                            else -> {

                                if (feedMediaTypeSelections.contains(items[pos])) {
                                    feedMediaTypeSelections.remove(items[pos])
                                } else {
                                    feedMediaTypeSelections.add(items[pos])
                                }

                                if (feedMediaTypeSelections.size == 0) {
                                    feedMediaTypeSelections.add(FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT)
                                } else {
                                    feedMediaTypeSelections.remove(FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT)
                                }
                            }
                        }
                        dateRangeSelected = false
                    }
                    // Same custom-dialog and preset handling as FILTER_TIME_DATE.
                    FilterOption.FEED_FILTER_TIME_DATE -> {

                        if (items[pos] == FilterItem.FILTER_ITEM_CUSTOM_DATE_RANGE) {
                            CustomDateRangeDialog.create(
                                fragmentManager,
                                compositeDisposable,
                                filterOption.getDateRange(),
                                onApplyCustomDateRangeListener
                            )
                        } else {
                            selectedFilterItem = items[pos]
                            val dateRange = FilterItem.CustomDateRange()
                            filterOption.setDateRange(dateRange.endDate, dateRange.startDate)
                            selectedPosition = pos
                            dateRangeSelected = false
                        }
                    }
                    // All-topics variant, in which FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT_ALL_TOPICS
                    // plays the default role in both the replace and the fallback.
                    FilterOption.FEED_SCREEN_FILTER_MEDIA_TYPE -> {
                        when (items[pos]) {
                            FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT_ALL_TOPICS -> {
                                feedScreenMediaTypeSelections.clear()
                                feedScreenMediaTypeSelections.add(FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT_ALL_TOPICS)
                                selectedFilterItem = items[pos]
                            }
                            else -> {

                                if (feedScreenMediaTypeSelections.contains(items[pos])) {
                                    feedScreenMediaTypeSelections.remove(items[pos])
                                } else {
                                    feedScreenMediaTypeSelections.add(items[pos])
                                }

                                if (feedScreenMediaTypeSelections.size == 0) {
                                    feedScreenMediaTypeSelections.add(FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT_ALL_TOPICS)
                                } else {
                                    feedScreenMediaTypeSelections.remove(FILTER_ITEM_ALL_MEDIA_TYPES_DEFAULT_ALL_TOPICS)
                                }
                            }
                        }
                        dateRangeSelected = false
                    }
                    FilterOption.FEED_SCREEN_FILTER_TIME_DATE -> {

                        if (items[pos] == FilterItem.FILTER_ITEM_CUSTOM_DATE_RANGE) {
                            CustomDateRangeDialog.create(
                                fragmentManager,
                                compositeDisposable,
                                filterOption.getDateRange(),
                                onApplyCustomDateRangeListener
                            )
                        } else {
                            selectedFilterItem = items[pos]
                            val dateRange = FilterItem.CustomDateRange()
                            filterOption.setDateRange(dateRange.endDate, dateRange.startDate)
                            selectedPosition = pos
                            dateRangeSelected = false
                        }
                    }

                    else -> {
                        // Any remaining option is a plain single choice.
                        selectedFilterItem = items[pos]
                        selectedPosition = pos
                        dateRangeSelected = false
                    }
                }
                // A single tap can change ticks on several rows, so the whole list is rebound.
                notifyDataSetChanged()
            }
        }

        /**
         * Ticks come from the matching picks list for multi-select kinds and from
         * selectedFilterItem for all other kinds.
         */
        fun bind(item: FilterItem) {
            itemView.findViewById<AppCompatTextView>(R.id.filter_option_title).text = itemView.context.getString(item.title)

            when(filterOption) {
                FilterOption.FILTER_MEDIA_TYPE -> {
                    if (mediaTypeSelections.contains(item)) {
                        itemView.findViewById<AppCompatImageView>(R.id.filter_option_tick).makeVisible()
                    } else {
                        itemView.findViewById<AppCompatImageView>(R.id.filter_option_tick).makeInvisible()

                    }
                }
                FilterOption.FEED_FILTER_MEDIA_TYPE -> {
                    if (feedMediaTypeSelections.contains(item)) {
                        itemView.findViewById<AppCompatImageView>(R.id.filter_option_tick).makeVisible()
                    } else {
                        itemView.findViewById<AppCompatImageView>(R.id.filter_option_tick).makeInvisible()

                    }
                }
                FilterOption.FEED_SCREEN_FILTER_MEDIA_TYPE -> {
                    if (feedScreenMediaTypeSelections.contains(item)) {
                        itemView.findViewById<AppCompatImageView>(R.id.filter_option_tick).makeVisible()
                    } else {
                        itemView.findViewById<AppCompatImageView>(R.id.filter_option_tick).makeInvisible()
                    }
                }
                else -> {
                    if (item == selectedFilterItem) {
                        itemView.findViewById<AppCompatImageView>(R.id.filter_option_tick).makeVisible()
                    } else{
                        itemView.findViewById<AppCompatImageView>(R.id.filter_option_tick).makeInvisible()

                    }
                }
            }

            // Once flagged, a custom range overrides the tick chosen above. Binding the custom row
            // also makes it selectedFilterItem and records its position, so the apply row writes
            // it back.
            if (dateRangeSelected) {
                if (item == FilterItem.FILTER_ITEM_CUSTOM_DATE_RANGE) {
                    itemView.findViewById<AppCompatImageView>(R.id.filter_option_tick).makeVisible()
                    selectedFilterItem = item
                    selectedPosition = bindingAdapterPosition
                } else {
                    itemView.findViewById<AppCompatImageView>(R.id.filter_option_tick).makeInvisible()
                }
            }

        }
    }

    /**
     * Row for one coverage tile. The pick is held in selectedTile until the apply row copies it
     * into the option.
     */
    @SuppressLint("NotifyDataSetChanged")
    inner class FeedTileHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                onSelectFilterItem.onDismiss2()
                val pos = bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    // pos doubles as the feedList index because tiles fill every row before the
                    // apply row.
                    selectedTile = feedList?.get(pos)
                    selectedPosition = pos
                    notifyDataSetChanged()
                }
            }

        }

        fun bind(item: FeedTile) {
            itemView.findViewById<AppCompatTextView>(R.id.filter_option_title).text = item.title

            // Equality, not identity, decides the tick, and the bound instance then becomes
            // selectedTile.
            if (item == selectedTile) {
                selectedTile = item
                itemView.findViewById<AppCompatImageView>(R.id.filter_option_tick).makeVisible()
            } else {
                itemView.findViewById<AppCompatImageView>(R.id.filter_option_tick).makeInvisible()
            }

        }
    }

    /**
     * Last row of every list. Tapping its button copies the pending state into filterOption.
     */
    inner class ApplyButtonHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // The click stream is subscribed with empty handlers and kept in the shared
            // compositeDisposable, so disposing that container ends the subscription.
            compositeDisposable.add(itemView.clicks().subscribe({}, {}))
        }

        fun bind() {
            // Visibility follows applyButtonHidden on every bind, so a new flag value takes effect
            // on the next rebind.
            if (applyButtonHidden) {
                itemView.findViewById<Button>(R.id.apply_filter_button).makeGone()
            } else {
                itemView.findViewById<Button>(R.id.apply_filter_button).makeVisible()
            }

            // The listener is reassigned on each bind. Its lambda reads the adapter's fields when
            // tapped, so it writes the latest picks.
            itemView.findViewById<Button>(R.id.apply_filter_button).setOnClickListener {
                when (filterOption) {
                    FILTER_COVERAGE -> filterOption.feedTile = selectedTile
                    // toList copies the mutable picks, so later taps in this adapter do not change
                    // the list handed to the option.
                    FILTER_MEDIA_TYPE -> filterOption.setSelectedMediaItems(mediaTypeSelections.toList(),
                    isFeedScreen = false)
                    FILTER_TIME_DATE -> filterOption.filter = selectedFilterItem
                    FilterOption.FEED_FILTER_MEDIA_TYPE -> filterOption.setSelectedMediaItems(feedMediaTypeSelections.toList(),
                    isFeedScreen = isNewsFeedScreen)
                    FilterOption.FEED_FILTER_TIME_DATE -> filterOption.filter = selectedFilterItem
                    FilterOption.FEED_SCREEN_FILTER_MEDIA_TYPE -> filterOption.setSelectedMediaItems(feedScreenMediaTypeSelections.toList(),
                    isAllTopics = true)
                    FilterOption.FEED_SCREEN_FILTER_TIME_DATE -> filterOption.filter = selectedFilterItem
                    else -> filterOption.filter = selectedFilterItem
                }

                // After writing back, the listener receives the option that was just applied.
                onFilterOptionSelectedListener.onItemDeselected(filterOption)
            }
        }
    }

    /**
     * Row shown under the feed media items only while not every type is picked, and it never
     * handles taps.
     */
    inner class MessageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            compositeDisposable.add(itemView.clicks().subscribe({}, {}))
        }

        fun bind() {
            // Hides the text when every feed type is selected. Otherwise the bind leaves the view
            // as it is.
            if (allItemsSelected)
                itemView.findViewById<AppCompatTextView>(R.id.media_item_filter_message).makeGone()

        }
    }
}
