/*
 * Shows MetaData pairs as RecyclerView rows, with key and value in separate text views.
 * setMetaData swaps in a new list and redraws all rows, and getItemCount and onBindViewHolder both
 * read that same list.
 */
package app.player

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.inflate
import com.dalvitor.mediaportal.R

class MetaDataAdapter : RecyclerView.Adapter<MetaDataAdapter.MetaDataViewHolder>() {

    private var metaData: List<MetaData> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MetaDataViewHolder =
        MetaDataViewHolder(parent.inflate(R.layout.row_meta_data))

    override fun onBindViewHolder(holder: MetaDataViewHolder, position: Int) {
        holder.bind(metaData[position])
    }

    /**
     * Keeps the given list reference; an empty list leaves the adapter with no rows.
     */
    fun setMetaData(data: List<MetaData>) {
        metaData = data
        notifyDataSetChanged()
    }

    override fun getItemCount() = metaData.size

    inner class MetaDataViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(metaData: MetaData) {
            itemView.findViewById<TextView>(R.id.tvKey).text = metaData.key
            itemView.findViewById<TextView>(R.id.tvValue).text = metaData.value
        }
    }
}
