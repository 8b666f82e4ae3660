/*
 * Binds a list of keywords, each with its occurrence count, into RecyclerView rows. A row whose
 * text matches the show_more string is drawn bold and blue with no background. setData replaces
 * the list and the listener together and redraws every row. It must run before any row is bound,
 * because the listener is lateinit. Each bound row forwards its click to that listener.
 */
package app.player

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.util.inflate
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.customUI.KeywordTextView
import com.dalvitor.mediaportal.domain.models.Keyword

class KeywordAdapter : RecyclerView.Adapter<KeywordAdapter.KeywordViewHolder>() {

    private var keywords: List<Keyword> = emptyList()
    private lateinit var listener: OnShowMoreListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KeywordViewHolder =
        KeywordViewHolder(parent.inflate(R.layout.row_keyword))

    override fun onBindViewHolder(holder: KeywordViewHolder, position: Int) {
        holder.bind(keywords[position])
    }

    /**
     * Stores the given list as it is, with no diffing, and notifyDataSetChanged rebinds all
     * visible rows.
     */
    fun setData(data: List<Keyword>, listener: OnShowMoreListener) {
        keywords = data
        this.listener = listener
        notifyDataSetChanged()
    }

    override fun getItemCount() = keywords.size

    inner class KeywordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(keyword: Keyword): Unit? {
            itemView.findViewById<KeywordTextView>(R.id.tvKeyword).keyword = keyword.keyword
            itemView.findViewById<KeywordTextView>(R.id.tvKeyword).occurrence = keyword.count.toString()
            itemView.findViewById<KeywordTextView>(R.id.tvKeyword).showDot = false
            itemView.findViewById<KeywordTextView>(R.id.tvKeyword).buildText()

            // The show-more row is recognized only by matching the localized string resource, so a
            // real keyword with the same text would get the same style.
            val isShowMore: Boolean = keyword.keyword.equals(itemView.context.getString(R.string.show_more))
            if(isShowMore){
                itemView.findViewById<KeywordTextView>(R.id.tvKeyword).background = null
                itemView.findViewById<KeywordTextView>(R.id.tvKeyword).setTextColor(ContextCompat.getColor(itemView.context, R.color.blue_800_base))
                itemView.findViewById<KeywordTextView>(R.id.tvKeyword).setTypeface(itemView.findViewById<KeywordTextView>(R.id.tvKeyword).typeface, Typeface.BOLD)
            }else{
                itemView.findViewById<KeywordTextView>(R.id.tvKeyword).background = ContextCompat.getDrawable(itemView.context, R.drawable.bg_rounded_8corner_grey)
                itemView.findViewById<KeywordTextView>(R.id.tvKeyword).setTextColor(ContextCompat.getColor(itemView.context, R.color.ink_900_base))
                itemView.findViewById<KeywordTextView>(R.id.tvKeyword).setTypeface(itemView.findViewById<KeywordTextView>(R.id.tvKeyword).typeface, Typeface.NORMAL)
            }

            // Every row, not only the show-more one, calls onShowMore on click; bind returns the
            // nullable Unit result of setOnClickListener.
            return itemView.findViewById<KeywordTextView>(R.id.tvKeyword)?.setOnClickListener{
                listener.onShowMore()
            }
        }
    }

    interface OnShowMoreListener {
        fun onShowMore()
    }
}
