/*
 * Footer row of the feed list that shows a progress bar while loading and an end-of-list message
 * once the list is exhausted. The adapter calls bind with the current ListState and a flag that
 * decides whether the row is shown at all. The views are looked up once, when the holder is built,
 * and reused on every bind.
 */
package app.feed3

import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import app.util.inflate
import app.util.makeGone
import app.util.makeVisible
import app.util.setVisibleOrGone
import com.dalvitor.mediaportal.R

class NetworkStateViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        fun create(parent: ViewGroup): NetworkStateViewHolder {
            return NetworkStateViewHolder(parent.inflate(R.layout.row_network_state))
        }
    }

    private val progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
    private val layoutEnd = view.findViewById<Group>(R.id.layoutEnd)
    private val tvSubTitle = view.findViewById<TextView>(R.id.tvSubTitle)
    private val rowEndLayout = view.findViewById<ConstraintLayout>(R.id.rowEndLayout)

    fun bind(state: ListState, show: Boolean) {
        if (show) {
            rowEndLayout.makeVisible()
            val isEnd = state is ListState.End
            if (isEnd) {
                layoutEnd.makeVisible()
                tvSubTitle.text =
                    itemView.context.getString(
                        R.string.you_at_the_end_subtitle,
                        90
                    )
            }
            // Also covers the non-End case, so a recycled holder that last showed End has its end
            // group hidden again.
            layoutEnd.setVisibleOrGone(isEnd)
        } else {
            rowEndLayout.makeGone()
        }
        // Progress visibility follows the state even when show is false; only Loading shows it.
        progressBar.setVisibleOrGone(state is ListState.Loading)
    }

}
