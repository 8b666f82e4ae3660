/*
 * Shows Sentiment filter rows in a RecyclerView, each with a cleaned title and a tick when
 * selected, and passes row taps to an optional listener. addItems appends to the backing list and
 * redraws every row. bind writes each row's adapter position into its Sentiment, which lets
 * updateItem later replace that entry and redraw only its row.
 */
package sentiment.filter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.makeGone
import app.util.makeVisible
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.Sentiment

class SentimentAdapter(listener: SentimentClickListener?) : RecyclerView.Adapter<SentimentAdapter.FilterViewHolder>() {
    private val sentiments: ArrayList<Sentiment> = ArrayList()
    private var listener: SentimentClickListener? = listener

    fun addItems(items: ArrayList<Sentiment>) {
        sentiments.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        return FilterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_filter, parent, false))
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        val sentiment = sentiments[position]
        holder.bind(sentiment)
    }

    override fun getItemCount(): Int {
        return sentiments.size
    }

    fun updateItem(updatedSentiment: Sentiment) {
        // The index is the position that bind stored, so the Sentiment must already have been
        // bound by this adapter for the right slot to be replaced.
        sentiments[updatedSentiment.position] = updatedSentiment
        notifyItemChanged(updatedSentiment.position)
    }

    interface SentimentClickListener {
        fun onSentimentClick(sentiment: Sentiment)
    }

    inner class FilterViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        private val title = view.findViewById<TextView>(R.id.filter_option_title)
        private val filterTick = view.findViewById<ImageView>(R.id.filter_option_tick)

        init {
            title.isAllCaps = true
        }

        fun bind(sentiment: Sentiment) {
            sentiment.position = this.bindingAdapterPosition
            // Turns underscores into spaces and trims each piece, so " very_positive " becomes
            // "very positive". Runs of spaces leave empty pieces, so "a__b" becomes "a  b".
            val cleanTitle = sentiment.apiValue
                .trim()
                .replace("_", " ")
                .split(" ")
                .joinToString(" ") { s -> s.trim() }
                .trim()

            title.text = cleanTitle
            title.isAllCaps = false
            if (sentiment.isSelected) {
                filterTick.setImageResource(R.drawable.ic_tick_blue)
                filterTick.makeVisible()
            } else {
                // Holders are recycled, so the tick must be cleared and hidden here or a previous
                // row's tick could still show.
                filterTick.setImageResource(0)
                filterTick.makeGone()
            }
            // The click passes on the same object that sits in the backing list, so any change the
            // listener makes to it is shared with the adapter.
            view.setOnClickListener { listener?.onSentimentClick(sentiment) }
        }
    }
}
