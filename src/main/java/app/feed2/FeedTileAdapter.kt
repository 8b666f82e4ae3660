package app.feed2

import android.content.Context
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.AnticipateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.DiffUtil
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.FeedTile
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.row_add_feed.view.*
import kotlinx.android.synthetic.main.row_feed_tile.view.*
import app.player.FeedEvent
import app.util.RxEventBus
import app.util.formatCount
import app.util.onScaleTouch
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.view.touches
import app.util.makeGone
import app.util.makeVisible

/**
 * Adapter class for managing the feed list data and bind with the UI elements
 * present within the RecyclerView list item
 */
class FeedTileAdapter (
    private val subscription: io.reactivex.disposables.CompositeDisposable,
    private val rxEventBus: RxEventBus) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    /** Flag that controls whether the feed list is in edit mode or not */
    private var editMode = false

    /** Flag that handles the presence of the Add feed button within recycler list */
    private var addFeedEnabled = false

    /** Backing list of feed tiles that reflect on the list */
    private var dataSet: MutableList<FeedTile> = ArrayList()

    /**
     * Holds no members; the adapter is built only through its constructor.
     */
    companion object {}

    /**
     * RecyclerView UI controller that shows the feed tiles providing action on
     * some UI elements of the [androidx.recyclerview.widget.RecyclerView.ViewHolder] model.
     */
    inner class FeedTileViewHolder internal constructor(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        init {
            itemView.touches { event -> itemView.onScaleTouch(event) }.subscribe()

            subscription.add(itemView.clicks()
                .delay(300, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({
                    // The position is read after the delay, so a holder recycled or removed
                    // meanwhile reports NO_POSITION and posts nothing.
                    if (adapterPosition != androidx.recyclerview.widget.RecyclerView.NO_POSITION) {
                        // In edit mode the tile is selected; otherwise its current index is posted
                        // with it.
                        if (editMode) {
                            rxEventBus.postEvent(FeedEvent.TileSelected(dataSet[adapterPosition]))
                        } else {
                            rxEventBus.postEvent(FeedEvent.TileAtPosition(adapterPosition, dataSet[adapterPosition]))
                        }
                    }
                }, { it.printStackTrace() }))
        }

        private fun animateToNormal(tile: FeedTile) {
            itemView.feedTileImage.animate().alpha(0f).setDuration(400)
            itemView.normalTileOverlay.animate().alpha(0f).setDuration(400)
            itemView.editTileOverlay.animate().alpha(1f).setDuration(1000)
            itemView.tvNewFeeds.animate().alpha(1f).setDuration(1000)

            // The constraint swap waits for the next pass of the view's message queue, after the
            // alpha animations have started.
            itemView.post {
                applyNormalLayout(this, tile)
            }

            updateNewFeedsLabel(itemView, tile)
        }

        private fun applyNormalLayout(holder : FeedTileViewHolder, item: FeedTile) {
            var set = ConstraintSet()
            // Takes the constraints of the normal tile layout
            set.clone(holder.itemView.context, R.layout.row_feed_tile)
            var transition = ChangeBounds()
            transition.interpolator = AnticipateInterpolator(1.0f)
            transition.duration = 400L
            // Must run before the new constraints are applied so ChangeBounds records the start
            // bounds; a tension of 1.0 makes the tile pull back slightly before moving, over 400
            // ms.
            TransitionManager.beginDelayedTransition(holder.itemView as ConstraintLayout, transition)
            // Applies the taken constraints to the tile
            set.applyTo(holder.itemView as ConstraintLayout)

            // Called again after the constraint swap so the label ends in the state set by the
            // tile's count.
            updateNewFeedsLabel(holder.itemView, item)
        }

        private fun animateToEdit(tile: FeedTile, context: Context) {
            val anim = AnimationUtils.loadAnimation(context, R.anim.alpha_in)
            itemView.feedTileImage.startAnimation(anim)
            itemView.normalTileOverlay.animate().alpha(1f).setDuration(1000)
            itemView.editTileOverlay.animate().alpha(0f).setDuration(400)
            itemView.tvNewFeeds.animate().alpha(0f).setDuration(400)

            itemView.post {
                applyEditLayout(this, tile)
            }

            updateNewFeedsLabel(itemView, tile)
        }

        private fun applyEditLayout(holder: FeedTileViewHolder, item: FeedTile) {
            var set = ConstraintSet()
            // Takes the constraints of the edit tile layout
            set.clone(holder.itemView.context, R.layout.row_feed_tile_edit)
            var transition = ChangeBounds()
            transition.interpolator = AnticipateInterpolator(1.0f)
            transition.duration = 400L
            // Started before the edit constraints are applied so the move to the edit layout is
            // animated rather than jumping.
            TransitionManager.beginDelayedTransition(holder.itemView as ConstraintLayout, transition)
            // Applies the taken constraints to the tile
            set.applyTo(holder.itemView as ConstraintLayout)

            updateNewFeedsLabel(holder.itemView, item)
        }

        private fun onTileClick(adapter: FeedTileAdapter, item: FeedTile, view: View) {
            adapter.rxEventBus.postEvent(FeedEvent.TileFocused(item))
        }

        /**
         * Helper function used to update the UI binding regarding the Visibility control that
         * shows/hides the new feeds label and appropriately sets the news feed count retrieved from the
         * Feed tile data model.
         *
         * @param view Root view containing the new feed details label and the view
         * @param tile Feed tile model containing the number of news feeds
         */
        private fun updateNewFeedsLabel(view: View, tile: FeedTile) {
            // A count of zero or less hides the label entirely instead of showing a zero.
            if (tile.numberOfNewsFeed > 0) {
                view.tvNewFeeds.makeVisible()
                view.tvNewFeeds.text = tile.numberOfNewsFeed.formatCount()
            } else {
                view.tvNewFeeds.makeGone()
            }
        }

        /**
         * Binds the UI elements based on [FeedTile] model provided on the list item/
         *
         */
        fun bind(item: FeedTile) {
            itemView.tvTitle.text = item.title

            val context = itemView.context
            if (editMode) {
                // TileFocused is posted only for taps on the tile image, and that listener is set
                // only while in edit mode.
                animateToEdit(item, context)

                itemView.feedTileImage.setOnClickListener { view ->
                    onTileClick(this@FeedTileAdapter, item, view)
                }
            } else {
                itemView.feedTileImage.setOnClickListener(null)
                itemView.feedTileImage.isClickable = false
                animateToNormal(item)
            }
        }
    }

    /**
     * RecyclerView UI controller that shows the feed tile that act as an Add Feed button
     */
    inner class AddFeedViewHolder internal constructor(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        init {
            // Runs only the touch animation; the click below is a separate subscription.
            itemView.touches { event -> itemView.onScaleTouch(event) }.subscribe()

            subscription.add(itemView.addFeedButton.clicks()
                .subscribe {
                    // The button stays disabled after a tap, so repeated taps post Refresh once
                    // until the next bind re-enables it.
                    itemView.addFeedButton.isEnabled = false
                    rxEventBus.postEvent(FeedEvent.Refresh)
                })
        }

        /**
         * Responsible for the visibility of the Add Feed tile on the feed list
         *
         * @param visible when true the Add Feed group is hidden, otherwise it is shown
         */
        fun setAddFeedVisible(visible: Boolean) {
            // Re-enabled on every bind, which is what makes the button usable again after a
            // Refresh.
            itemView.addFeedGroup.addFeedButton?.isEnabled = true
            if (visible) {
                itemView.addFeedGroup.makeGone()
            } else {
                itemView.addFeedGroup.makeVisible()
            }
        }

    }

    /**
     * Uses [DiffUtil] to calculate the difference between 2 lists,
     * then only update the changed data of the associated [androidx.recyclerview.widget.RecyclerView]
     *
     */
    class FeedTileCallBack internal constructor(private val oldList: List<FeedTile>, private val newList: List<FeedTile>) : DiffUtil.Callback() {
        /** Size of the old list */
        override fun getOldListSize(): Int {
            return oldList.size
        }

        /** Size of the new list */
        override fun getNewListSize(): Int {
            return newList.size
        }

        /** Tiles are the same item when they share the saved search id */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Identity is the saved search id, so a tile whose other fields change is rebound in
            // place rather than removed and reinserted.
            return oldList[oldItemPosition].savedSearchID == newList[newItemPosition].savedSearchID
        }

        /** Tiles have the same contents when they are equal */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition] == newList[newItemPosition]
        }
    }

    /** Getter function for [dataSet] */
    fun getFeedTiles(): List<FeedTile> {
        // This is the backing list itself, so it reflects every later submit.
        return dataSet
    }

    /**
     * Returns the [FeedTile] based on the position provided
     *
     * @param position Location of the FeedTile
     */
    fun getFeedTile(position: Int): FeedTile {
        // The position must be below the tile count; the last adapter position is the Add Feed
        // tile, not a tile.
        return dataSet[position]
    }

    /**
     * More optimized way of changing dataset in the Feed list.
     *
     * @param data List of [FeedTile] to be processed on the [androidx.recyclerview.widget.RecyclerView]
     */
    fun submitFeedTiles(data: List<FeedTile>) {
        // The callback holds dataSet itself, so the diff must be computed and dispatched before
        // the list is cleared and refilled.
        val result = DiffUtil.calculateDiff(FeedTileCallBack(dataSet, data))
        result.dispatchUpdatesTo(this)

        dataSet.clear()
        dataSet.addAll(data)
    }

    /**
     * Method that returned the dataSet list size plus one, due the Add feed button
     * that is added on the last item of the list
     */
    override fun getItemCount(): Int {
        // The Add Feed tile is always last, so an empty feed still yields one item.
        return dataSet.size + 1
    }

    /**
     * Sets the state of the Add feed tile at the end of the list
     *
     * @param enable flag that determines the state of the Add feed button
     */
    fun setAddFeedEnabled(enable: Boolean) {
        addFeedEnabled = enable

        // With no tiles the Add Feed tile is the only item, and the whole list is refreshed;
        // otherwise only the last position is rebound.
        if (dataSet.size == 0) {
            notifyDataSetChanged()
        }
        else {
            notifyItemChanged(itemCount - 1)    // Updates the visibility of the Add Feed tile indicator
        }
    }

    /**
     * This determines what is the ViewHolder that be created based on the current item
     *
     * @return Returns the viewType which tells the onCreateViewHolder() what ViewHolder
     *      it need to inflate
     */
    override fun getItemViewType(position: Int): Int {
        // Position itemCount - 1 equals dataSet.size, so every lower position maps to a tile in
        // dataSet.
        return if (position == itemCount - 1) {
            R.layout.row_add_feed
        } else {
            R.layout.row_feed_tile
        }
    }

    /**
     * Handles the state of the list depending on the edit mode variable
     */
    fun setEditMode(enabled: Boolean) {
        // Only a real change rebinds every tile, since each bind restarts the tile animations.
        if (editMode != enabled) {
            editMode = enabled
            notifyDataSetChanged()
        }
    }

    /**
     * Notifies the [androidx.recyclerview.widget.RecyclerView] adapter that a content change occurred for this tile.
     *
     */
    fun notifyFeedTileChanged(feedTile: FeedTile) {
        // The index comes from equality, so the first tile equal to the given one is updated.
        notifyItemChanged(dataSet.indexOf(feedTile))
    }

    /**
     * This method is used to bind the inflated View and the data model coming from the Feed list
     *
     * @param holder The ViewHolder which should be updated to represent the contents of item in the
     *               data set at the given position in the list
     * @param position the item's position in the data set
     */
    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            R.layout.row_add_feed -> (holder as AddFeedViewHolder).setAddFeedVisible(addFeedEnabled)
            R.layout.row_feed_tile -> (holder as FeedTileViewHolder).bind(dataSet[position])
        }
    }

    /**
     * Creates the ViewHolder matching the given view type
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        // The view types are the layout ids returned by getItemViewType; any other value throws.
        return when (viewType) {
            R.layout.row_add_feed -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_add_feed, parent, false)
                AddFeedViewHolder(view)
            }
            R.layout.row_feed_tile -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_feed_tile, parent, false)
                FeedTileViewHolder(view)
            }
            else -> throw IllegalArgumentException("unknown view type $viewType")
        }
    }
}
