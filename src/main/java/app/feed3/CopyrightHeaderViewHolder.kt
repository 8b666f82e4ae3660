package app.feed3

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.inflate
import com.dalvitor.mediaportal.R

class CopyrightHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        /**
         * Inflates row_copyright_header into the parent. The holder binds no data, so the row is
         * static.
         */
        fun create(parent: ViewGroup): CopyrightHeaderViewHolder =
            CopyrightHeaderViewHolder(parent.inflate(R.layout.row_copyright_header))
    }

}
