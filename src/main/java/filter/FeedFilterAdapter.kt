/*
 * Shows a list of sentiments as rows with a tick and keeps the ticked ones in selected. The
 * sentiment list is fixed at construction. selected is replaced through updateSentiments or
 * toggled by tapping a row. Each change redraws every row, so bind can show or hide each tick by
 * membership in selected.
 */
package filter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.util.makeInvisible
import app.util.makeVisible
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.Sentiment

class FeedFilterAdapter(private val context: Context, sentimentList: List<Sentiment>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    var sentiments: List<Sentiment> = sentimentList
        private set
    /**
     * It is declared read-only but created as a mutable list, which the casts below rely on to
     * change it in place.
     */
    var selected: List<Sentiment> = mutableListOf()
        private set


    @SuppressLint("NotifyDataSetChanged")
    fun updateSentiments(sentiments: List<Sentiment>?) {
        // Among duplicates by id, the first entry is kept, so ids [1, 1, 2] leave two sentiments.
        // Null clears the selection.
        val temp = sentiments?.distinctBy { it.id }
        (selected as MutableList<Sentiment>).clear()
        temp?.let {
            (selected as MutableList<Sentiment>).addAll(it)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return sentiments.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as FilterViewHolder
        holder.bind(sentiments[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FilterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_filter, parent, false))
    }

    @SuppressLint("NotifyDataSetChanged")
    inner class FilterViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                // bindingAdapterPosition is negative while the row has no bound position, so taps
                // then are ignored.
                if (sentiments.size > 0 && bindingAdapterPosition >= 0) {
                    if (selected.contains(sentiments[bindingAdapterPosition])) {
                        (selected as MutableList<Sentiment>).remove(sentiments[bindingAdapterPosition])
                    } else {
                        (selected as MutableList<Sentiment>).add(sentiments[bindingAdapterPosition])
                    }
                    notifyDataSetChanged()
                }
            }
        }


        fun bind(item: Sentiment) {
            (itemView.findViewById<View>(R.id.filter_option_title) as AppCompatTextView).text = itemView.context.getString(item.text)
            // contains compares by equals, so the tick follows selected even if it holds distinct
            // but equal instances.
            if (selected.contains(item)) {
                itemView.findViewById<AppCompatImageView>(R.id.filter_option_tick).makeVisible()
            } else {
                itemView.findViewById<AppCompatImageView>(R.id.filter_option_tick).makeInvisible()
            }
        }
    }
}
