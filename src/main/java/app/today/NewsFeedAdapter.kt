/*
 * Binds a mutable list of news feed items to rows that open details on tap and toggle each item's
 * saved flag on a right swipe or an action-button press. Each bind first resets visuals a recycled
 * row may still carry, then binds the item, sets the save label from isDatabaseSaved, and attaches
 * fresh tap, swipe and button handlers. A toggle flips the flag in the list, updates the row's
 * views directly, bounces the button and reports the position to the listener. onSwipeReset then
 * uses one shared Timer to reset the swipe after 100 ms and restore the label 200 ms after that,
 * posting each step back to the main looper. selectedPosition marks the one row whose swipe is in
 * progress, and swiping stops it from being cleared while a toggle is pending.
 */
package app.today

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.analytics.EventParams
import app.feed3.NewsFeedViewHolder
import app.navigation.directions.NewsFeedNavDirections
import app.report3.BaseNewsFeedFragment
import app.util.DampedCosineInterpolator
import app.util.makeVisible
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.NewsFeed
import com.dalvitor.mediaportal.utils.SwipeLayout
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Timer
import java.util.TimerTask

class NewsFeedAdapter(
    private val analytics: AnalyticsTracker,
    private val context: Context,
    val items: MutableList<NewsFeed>,
    private val showSentimentsPermission: Boolean,
    private val readOnlySentiments: Boolean,
    private val isToShowNewsFeedImages: Boolean
) :
    RecyclerView.Adapter<NewsFeedViewHolder>() {

    /**
     * Receives tap and save events; until setOnCoverageItemListener is called, these events go
     * nowhere.
     */
    private var listener: OnCoverageItemListener? = null

    private var sentimentsChanged = false
    /**
     * Set true when a save toggle starts and false in onSwipeReset; while it is true,
     * onSwipeClosed leaves selectedPosition alone.
     */
    private var swiping = false
    val noPosition = RecyclerView.NO_POSITION
    /**
     * Adapter position of the row whose swipe is active, or NO_POSITION when there is none.
     */
    private var selectedPosition = RecyclerView.NO_POSITION
    /**
     * Wait before DelayedStateTask restores the label, counted from when the swipe-reset task runs
     * rather than from onSwipeReset.
     */
    private val restoreDelay = 200L
    /**
     * Wait from onSwipeReset until the selection is cleared and the swipe is reset.
     */
    private val scheduleDelay = 100L
    /**
     * One timer thread runs the delayed tasks of all rows, one after another.
     */
    private val delayTimer: Timer = Timer("delay", false)
    /**
     * Handed to holder.bind for every row; nothing in this adapter changes it from FEED_TILE.
     */
    private var tileType: BaseNewsFeedFragment.FragmentType = BaseNewsFeedFragment.FragmentType.FEED_TILE


    // interface to pass events to other classes
    interface OnCoverageItemListener {
        fun onItemTapped(position: Int)

        /**
         * markAsSaved and markAsUnsaved pass the same adapter position as both arguments.
         */
        fun onItemSaved(position: Int, adapterPosition: Int)
        fun onItemUnsaved(position: Int, adapterPosition: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsFeedViewHolder {
        return NewsFeedViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: NewsFeedViewHolder, position: Int) {
        // Runs before bind so that a recycled row starts with normal scale, background and
        // elevation, and with swipe enabled again after handleSaveToggle disabled it.
        resetItemView(holder)
        holder.bind(
            items[position],
            showSentimentsPermission,
            readOnlySentiments,
            isToShowNewsFeedImages,
            sentimentsChanged,
            tileType
        )
        // The action label follows the stored state, as getSaveState expects when it is tapped.
        val saved = items[position].isDatabaseSaved
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_save_state).setText(if (saved) R.string.unsave else R.string.save)
        holder.itemView.findViewById<ImageView>(R.id.iv_saved_icon).setImageResource(if (saved) R.drawable.bg_circle_unsave else R.drawable.bg_circle_save)
        // Handlers are replaced on every bind, so a recycled row never keeps the handlers of its
        // old item.
        bindItemClick(holder, position)
        bindSwipeLayout(holder)
    }

    /**
     * sets the click listener that opens the media item
     */
    private fun bindItemClick(holder: RecyclerView.ViewHolder, position: Int) {
        // The lambda captures position as it was at bind time, not the holder's later adapter
        // position.
        holder.itemView.findViewById<RelativeLayout>(R.id.itemContainer).setOnClickListener { onMediaItemClicked(position, it) }
    }

    /**
     * swype function of the view holder
     */

    private fun bindSwipeLayout(holder: NewsFeedViewHolder) {
        // Gives the layout the holder's adapter position as it stands during this bind.
        holder.itemView.findViewById<SwipeLayout>(R.id.swipeLayout).setAdapterPosition(holder.adapterPosition)

        holder.itemView.findViewById<SwipeLayout>(R.id.swipeLayout).setSwipeListener(object : SwipeLayout.SwipeListener {
            override fun onSwipeClosed() {

                // Only the row that owns the selection clears it, and not while a toggle is
                // pending; in that case the delayed task in onSwipeReset clears it instead.
                if (selectedPosition == holder.adapterPosition && !swiping) {
                    selectedPosition = noPosition
                }
            }

            override fun getSelectedPosition(): Int? {
                return selectedPosition
            }

            override fun onSwipeCompleted(rightSwiped: Int, sentiment: Boolean) {
                // Toggles only when rightSwiped is 1, the sentiment flag is set and the holder is
                // still bound; for example, rightSwiped 0 or a recycled holder at NO_POSITION does
                // nothing.
                if (rightSwiped == 1 && sentiment && holder.adapterPosition != RecyclerView.NO_POSITION) {

                    handleSaveToggle(holder)
                }
            }

            override fun onSwipeStarted() {
                // A swipe takes the selection only when none is held or this row already holds it,
                // so a second row's swipe leaves the first row selected.
                if (selectedPosition == noPosition || selectedPosition == holder.adapterPosition) {
                    selectedPosition = holder.adapterPosition
                }
            }

            override fun onSwipeMoved(direction: Int, adapterPosition: Int, notifyCount: Int) {
                // direction and notifyCount are ignored; a negative adapterPosition selects the
                // rounded ripple, and any other value selects the plain one.
                setRippleBackground(adapterPosition, holder)
            }
        })

        // The button runs the same toggle as a completed swipe, with no swipe checks.
        holder.itemView.findViewById<LinearLayout>(R.id.actionButton).setOnClickListener {
            handleSaveToggle(holder)
        }
    }

    /**
     * Undoes per-row changes made elsewhere: handleSaveToggle turns swipe off and
     * setRippleBackground swaps the container background.
     */
    private fun resetItemView(holder: RecyclerView.ViewHolder) {
        holder.itemView.scaleX = 1f
        holder.itemView.findViewById<ConstraintLayout>(R.id.contentLayout).scaleY = 1f
        // Resource 0 clears the row's own background; the ripple belongs on the inner container
        // instead.
        holder.itemView.setBackgroundResource(0)
        holder.itemView.findViewById<RelativeLayout>(R.id.itemContainer).setBackgroundResource(R.drawable.ripple_white_background)
        holder.itemView.elevation = 0f
        holder.itemView.findViewById<SwipeLayout>(R.id.swipeLayout).setEnabledSwipe(true)
    }

    /**
     * returns the item count
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * returns the current items
     */
    fun getNewsFeedItems(): List<NewsFeed> = items

    /**
     * replaces the current items with the given list, newest delivered first
     */
    fun updateItems(newsFeedList: List<NewsFeed>) {
        // Clears and refills the same list object, so a caller holding it through getNewsFeedItems
        // or the constructor sees the new contents.
        items.clear()
        // Sorts newest first by swapping o1 and o2, so times 5, 9 and 7 become 9, 7, 5; the sort
        // is stable, so equal times keep their incoming order.
        items.addAll(newsFeedList.sortedWith(Comparator { o1, o2 -> compareValues(o2.rawDeliveredTime, o1.rawDeliveredTime) }))
        // Redraws every row, with no item-level animations.
        notifyDataSetChanged()
    }

    /**
     * sets the listener for the item events
     */
    fun setOnCoverageItemListener(onCoverageItemListener: OnCoverageItemListener) {
        this.listener = onCoverageItemListener
    }

    /**
     * On tap action of the individual item in the recyclerview
     */
    private fun onMediaItemClicked(position: Int, view: View) {

        // The item's mediaType.type serves as a string resource id, and its text is reported as
        // the media type.
        val searchType = context.resources.getString(items[position].mediaType.type)
        analytics.trackAction(
            actionName = "Tap - Media item",
            builder = EventParams()
                .withScreenName("Today")
                .withItemId(items[position].summaryId ?: "")
                .withMediaType(searchType)
        )
        listener?.onItemTapped(position)
        // Passes only the position; search text, tile, notification feed and topic id are all
        // null. The listener is told before navigation starts.
        val action = NewsFeedNavDirections.newsFeedDetails(position, null, null, null, null)
        Navigation.findNavController(view).navigate(action)
    }

    /**
     * Reset the swipelayout
     */
    fun onSwipeReset(viewHolder: RecyclerView.ViewHolder?) {
        // Clears the toggle state first so that onSwipeClosed can clear the selection again.
        swiping = false
        viewHolder?.let { holder ->
            holder.itemView?.apply {
                findViewById<SwipeLayout>(R.id.swipeLayout)?.let {
                    if (findViewById<SwipeLayout>(R.id.swipeLayout) != null) {
                        findViewById<SwipeLayout>(R.id.swipeLayout).setEnabledSwipe(true)
                    }
                    // Two-step reset: after 100 ms the selection is cleared and the swipe is
                    // reset, then DelayedStateTask restores the label 200 ms later, about 300 ms
                    // after this call.
                    delayTimer.schedule(object : TimerTask() {
                        override fun run() {
                            // TimerTask.run executes on the timer thread, so the field and view
                            // changes are posted to the main looper.
                            Handler(Looper.getMainLooper()).post {
                                this@NewsFeedAdapter.selectedPosition = noPosition
                                findViewById<SwipeLayout>(R.id.swipeLayout).resetSwipe()
                                // this@apply is the row's itemView, which the restore task
                                // updates.
                                delayTimer.schedule(DelayedStateTask(holder, this@NewsFeedAdapter, this@apply), restoreDelay)
                            }
                        }
                    }, scheduleDelay)

                }
            }
        }
    }

    /**
     * sets the rounded ripple background for a negative value, the plain ripple background otherwise
     */
    private fun setRippleBackground(adapterPosition: Int, holder: NewsFeedViewHolder) {
        if (adapterPosition < 0)
            holder.itemView.findViewById<RelativeLayout>(R.id.itemContainer).setBackgroundResource(R.drawable.bg_ripple_white_radius)
        else
            holder.itemView.findViewById<RelativeLayout>(R.id.itemContainer)
                .setBackgroundResource(R.drawable.ripple_white_background)

    }


    /**
     * restores the save label and icon from the item's saved state
     */
    private class DelayedStateTask(
        private val holder: RecyclerView.ViewHolder,
        private val adapter: NewsFeedAdapter,
        private val view: View,

        ) : TimerTask() {
        override fun run() {
            // Skips a holder that is no longer bound; otherwise it reads the item on the timer
            // thread and posts the view changes to the main thread.
            if (holder.adapterPosition >= 0) {
                val feed = adapter.items[holder.adapterPosition]
                Handler(Looper.getMainLooper()).post(Runnable {
                    // Switches the temporary saved/unsaved wording back to the unsave/save action
                    // label that getSaveState expects, so the row can be toggled again.
                    if (feed.isDatabaseSaved) {
                        view.findViewById<AppCompatTextView>(R.id.tv_save_state)
                            .setText(adapter.context.resources.getString(R.string.unsave))
                        view.findViewById<ImageView>(R.id.iv_saved_icon).setImageResource(R.drawable.bg_circle_unsave)
                    } else if (!feed.isDatabaseSaved) {
                        view.findViewById<AppCompatTextView>(R.id.tv_save_state)
                            .setText(adapter.context.resources.getString(R.string.save))
                        view.findViewById<ImageView>(R.id.iv_saved_icon).setImageResource(R.drawable.bg_circle_save)
                    }

                })
            }
        }
    }

    /**
     * handles the save functionality
     */

    private fun handleSaveToggle(holder: NewsFeedViewHolder) {
        swiping = true
        // Swipe stays disabled until onSwipeReset or the next bind's resetItemView enables it
        // again.
        holder.itemView.findViewById<SwipeLayout>(R.id.swipeLayout).setEnabledSwipe(false)
        // A null result means the stored flag and the label disagree, and then nothing happens.
        val currentSaveState = getSaveState(holder)
        currentSaveState?.let { isCurrentlySaved ->
            if (isCurrentlySaved) {
                markAsUnsaved(holder)
            } else {
                markAsSaved(holder)
            }
        }
    }

    /**
     * Returns the save state
     */
    private fun getSaveState(holder: NewsFeedViewHolder): Boolean? {
        val item = items[holder.adapterPosition]
        item?.let { newsFeed ->
            val isCurrentlySaved = newsFeed.isDatabaseSaved
            // Returns true only when the item is saved and the label reads unsave, and false only
            // when it is unsaved and the label reads save. A row that was just saved and still
            // reads saved gives null, so it cannot toggle again until its label is restored.
            when {
                isCurrentlySaved && holder.itemView.findViewById<AppCompatTextView>(R.id.tv_save_state).text == context.resources.getString(
                    R.string.unsave
                ) -> return true
                !isCurrentlySaved && holder.itemView.findViewById<AppCompatTextView>(R.id.tv_save_state).text == context.resources
                    .getString(
                        R.string.save
                    ) -> return false
                else -> Unit
            }
        }
        return null // Return null if neither condition is met
    }

    /**
     * mark as unsave
     */
    private fun markAsUnsaved(holder: NewsFeedViewHolder) {
        // Changes the list entry in place; the row is not rebound, so its views are updated
        // directly below.
        items[holder.adapterPosition]?.isDatabaseSaved = false

        // INVISIBLE hides the badge but keeps its layout space.
        holder.itemView.findViewById<CircleImageView>(R.id.ivSavedBadge).visibility = View.INVISIBLE
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_save_state)
            .text = context.resources.getString(R.string.unsaved)
        holder.itemView.findViewById<ImageView>(R.id.iv_saved_icon).setImageResource(R.drawable.ic_circle_saved)
        animateSaveButton(holder)
        listener?.onItemUnsaved(holder.adapterPosition, holder.adapterPosition)
    }

    /**
     * mark as save
     */
    private fun markAsSaved(holder: NewsFeedViewHolder) {
        // Same flow as markAsUnsaved, but it shows the badge and sets the saved wording, which the
        // delayed restore turns into unsave.
        items[holder.adapterPosition]?.isDatabaseSaved = true

        val savedIcon = holder.itemView.findViewById<CircleImageView>(R.id.ivSavedBadge)
        savedIcon.makeVisible()
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_save_state)
            .text = context.resources.getString(R.string.saved)
        holder.itemView.findViewById<ImageView>(R.id.iv_saved_icon).setImageResource(R.drawable.ic_circle_saved)
        animateSaveButton(holder)
        listener?.onItemSaved(holder.adapterPosition, holder.adapterPosition)

    }


    /**
     * animation of the button
     */
    private fun animateSaveButton(holder: NewsFeedViewHolder) {
        val bounce = AnimationUtils.loadAnimation(context, R.anim.bounce)
        // Replaces whatever interpolator the bounce resource defines.
        bounce.interpolator = DampedCosineInterpolator(0.1, 15.0)
        holder.itemView.findViewById<LinearLayout>(R.id.actionButton).startAnimation(bounce)

    }
}
