package app.notificationsettings

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.notificationsettings.NotificationSettingsEvents.FeedTileToggleEvent
import app.util.inflate
import app.util.setVisibleOrGone
import com.jakewharton.rxbinding3.widget.checkedChanges
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.FeedTile
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.row_feed_notification.view.*
import timber.log.Timber

/**
 * Every bind adds a switch subscription to subscriptionsWhileInMemory, and it stays there until
 * the holder is bound again or that composite is cleared or disposed.
 */
class FeedSubscriptionAdapter(private val viewModel: NotificationSettingViewModel,
                     private val subscriptionsWhileInMemory: CompositeDisposable) : RecyclerView.Adapter<FeedSubscriptionAdapter.FeedTileViewHolder>() {

    // Collection of FeedTile items
    private var dataSet : List<FeedTile> = emptyList()

    override fun onBindViewHolder(holder: FeedTileViewHolder, position: Int) {
        // The divider is hidden only on the last row.
        holder.bind(dataSet[position], position != dataSet.size -1)
    }

    override fun onBindViewHolder(holder: FeedTileViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list means a full rebind. Otherwise only the first payload is read, and
        // only the switch state is applied from it.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            // Assumes the payload is a Bundle, as FeedTileCallBack.getChangePayload produces.
            val bundle : Bundle = payloads[0] as Bundle

            if (bundle.containsKey(PAYLOAD_SUBSCRIPTION_KEY)) {
                val isActive = bundle.getBoolean(PAYLOAD_SUBSCRIPTION_KEY)
                holder.setSubscriptionChecked(isActive)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedTileViewHolder
        = FeedTileViewHolder(parent.inflate(R.layout.row_feed_notification, false))

    fun updateItems(data: List<FeedTile>) {
        // creates a copy of FeedTile items
        val newList  = data.map { it.copy() }

        // Calculate the difference of old and new list items through DiffUtil
        val diff = DiffUtil.calculateDiff(FeedTileCallBack(dataSet, newList))
        diff.dispatchUpdatesTo(this)
        // Replaced only after the diff, which needs the old list as its old side.
        dataSet = newList
    }

    /*
    *  Diff Utility class to calculate difference of old and new items
    *  @param oldList, list of previous item
    *  @param newList, list of new item
    * */
    inner class FeedTileCallBack(private val oldList: List<FeedTile>,
                                 private val newList: List<FeedTile>) : DiffUtil.Callback() {
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int)
                = oldList[oldItemPosition] == newList[newItemPosition]

        override fun getOldListSize() = oldList.size

        override fun getNewListSize() = newList.size

        /*
        * Checks if the items are same
        * @param oldItemPosition, position of old item
        * @param newItemPosition, position of new item
        * @return if old and new item is same
        */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Rows count as the same item when savedSearchID matches. Equals on the whole FeedTile
            // then decides whether its content changed.
            return oldList[oldItemPosition].savedSearchID == newList[newItemPosition].savedSearchID
        }

        /*
        * Calculates the payloads for a particular position
        * @param oldItemPosition, position of old item
        * @param newItemPosition, position of new item
        * @return payload stored in a bundle
        */
        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]

            val bundle = Bundle()

            // A payload is built only when isUpdating or isSubscriptionEnabled differs. Any other
            // change, such as the title, gets no payload and so a full rebind.
            if (oldItem.isUpdating != newItem.isUpdating || oldItem.isSubscriptionEnabled != newItem.isSubscriptionEnabled) {
                bundle.putBoolean(PAYLOAD_IS_LOADING_KEY, newItem.isUpdating)
                bundle.putBoolean(PAYLOAD_SUBSCRIPTION_KEY, newItem.isSubscriptionEnabled)
            }

            // The default returns null, which leads to onBindViewHolder with an empty payload
            // list.
            return if (bundle.isEmpty) super.getChangePayload(oldItemPosition, newItemPosition) else bundle
        }
    }


    /*
    * ViewHolder class for FeedTile items
    * @param itemView, current layout view
    * */
    inner class FeedTileViewHolder(itemView: View) :RecyclerView.ViewHolder(itemView) {
        private var switchSubscription: Disposable? = null
        private var settingChecked = false

        fun bind(item : FeedTile,  showDivider : Boolean) {

            switchSubscription?.let { subscriptionsWhileInMemory.remove(it) }
            itemView.subscriptionSwitch.text = item.title
            itemView.subscriptionSwitch.setChecked(item.isSubscriptionEnabled)

            val divider = itemView.divider
            divider.setVisibleOrGone(showDivider)

            // adapterPosition is read when the switch emits, not at bind time, so it reflects
            // moves since binding. It can be RecyclerView.NO_POSITION (-1) once the row is gone.
            val subscription = itemView
                    .subscriptionSwitch
                    .checkedChanges()
                    .skipInitialValue()
                    .filter { !settingChecked }
                    .map { isActive ->
                        FeedTileToggleEvent(item.savedSearchID, adapterPosition, isActive)
                    }
                    .subscribe(viewModel::dispatch, Timber::e)
            switchSubscription = subscription
            subscriptionsWhileInMemory.add(subscription)
        }

        fun setSubscriptionChecked(active : Boolean) {
            // Payload path only: title and divider keep their bound values.
            settingChecked = true
            itemView.subscriptionSwitch.setChecked(active)
            settingChecked = false
        }
    }

    override fun getItemCount(): Int = dataSet.size

    companion object {
        private const val PAYLOAD_IS_LOADING_KEY    = "payload.Loading"
        private const val PAYLOAD_SUBSCRIPTION_KEY  = "Payload.Subscription"
    }
}
