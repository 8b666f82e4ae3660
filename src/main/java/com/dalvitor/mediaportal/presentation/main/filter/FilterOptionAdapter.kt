package com.dalvitor.mediaportal.presentation.main.filter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvitor.mediaportal.R
import app.util.makeGone
import app.util.makeVisible

class FilterOptionAdapter(private var listener: OnFilterItemClickListener?) :
  RecyclerView.Adapter<FilterOptionAdapter.ViewHolder>() {

  /**
   * A mutable list of filter items.
   *
   * This property is a private mutable list that holds the individual
   * [FilterItem] objects shown by the adapter.
   */
  private var items: ArrayList<FilterItem> = arrayListOf()

  /**
   * Updates the list of items in the adapter.
   *
   * @param _items A collection of [FilterItem]s to replace the current items in the adapter.
   */
  fun updateItems(_items: Collection<FilterItem>) {
    // The items are copied into a new list, so later changes to the caller's collection don't show
    // until the next update.
    this.items = _items.toCollection(arrayListOf())
    // Every row is rebound on each update, with no per-item diffing.
    notifyDataSetChanged()
  }

  /**
   * Binds data to a `ViewHolder` at the specified position.
   *
   * @param holder The ViewHolder instance to bind data to.
   * @param position The position (index) of the item in the dataset.
   */
  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    holder.bind(items[position])
  }

  /**
   * Inflates and returns a new instance of `ViewHolder`.
   * This method is called whenever a `RecyclerView` requires a new `ViewHolder`.
   *
   * @param parent The parent view group.
   * @param viewType The view type of the new view.
   * @return A new instance of `ViewHolder` with the inflated layout.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val view = LayoutInflater.from(parent.context)
      .inflate(R.layout.row_filter, parent, false)
    return ViewHolder(view)
  }

  override fun getItemCount(): Int {
    return items.size
  }

  /**
   * ViewHolder class for managing and binding filter items to the adapter.
   */
  inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * The root [View] of the item layout associated with this `ViewHolder`.
     *
     * This property is initialized with the [itemView] of the `RecyclerView.ViewHolder`
     * and represents the root container for the ViewHolder's UI components.
     */
    private val rootView = itemView

    /**
     * The TextView that displays the title of the filter option.
     */
    private val titleTV: TextView = itemView.findViewById(R.id.filter_option_title)

    /**
     * The ImageView that represents the tick icon for a selected item.
     */
    private val tickImageView: ImageView = itemView.findViewById(R.id.filter_option_tick)

    /**
     * Binds data from a [FilterItem] to the corresponding UI elements in the ViewHolder.
     */
    fun bind(filterItem: FilterItem) {
      // displayName is a string resource id, resolved with the row's context.
      titleTV.text = rootView.context.getString(filterItem.displayName)

      if (filterItem.isSelected) {
        // The tick image is set on every selected bind. Unselected rows only hide it, so a
        // recycled view never shows a stale tick.
        tickImageView.setImageResource(R.drawable.ic_tick_blue)
        tickImageView.makeVisible()
      } else {
        tickImageView.makeGone()
      }

      // The click listener is replaced on each bind, so a recycled row reports its current item.
      // When the listener is null, clicks are ignored.
      rootView.setOnClickListener {
        listener?.onFilterItemClicked(filterItem)
      }
    }
  }

  /**
   * Interface definition for a callback to be invoked when a filter item is clicked.
   */
  interface OnFilterItemClickListener {
    /**
     * Callback invoked when a filter item is clicked
     *
     * @param filterItem The [FilterItem] that was clicked.
     */
    fun onFilterItemClicked(filterItem: FilterItem)
  }
}
