/*
 * Lists every GroupByOption as a row with a label and a tick, and shows the tick on the option
 * held in selectedGroup. A row's position equals the option's ordinal in GroupByOption.values(),
 * so NONE is row 0. selectGroup sets the tick from outside without notifying the listener. A row
 * tap updates selectedGroup and also reports the choice through onSelectItem. Each change redraws
 * all rows.
 */
package ui.groupby

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.util.inflate
import app.util.makeInvisible
import app.util.makeVisible
import com.dalvitor.mediaportal.R
import io.reactivex.disposables.CompositeDisposable

class GroupByAdapter constructor(
    private val compositeDisposable: CompositeDisposable,
    private val context: Context,
    private val onSelectItem: GroupByBottomSheet.OnGroupSelectListener
) :
    RecyclerView.Adapter<GroupByAdapter.OptionViewHolder>() {

    /**
     * Starts at NONE until selectGroup or a tap changes it. All holders read it, since
     * OptionViewHolder is an inner class.
     */
    private var selectedGroup = GroupByOption.NONE
    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        holder.bind(GroupByOption.values()[position], context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        return OptionViewHolder(parent.inflate(R.layout.row_filter))
    }

    @SuppressLint("NotifyDataSetChanged")
    fun selectGroup(selectedGroup: GroupByOption) {
        this.selectedGroup = selectedGroup
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return GroupByOption.values().size
    }

    @SuppressLint("NotifyDataSetChanged")
    inner class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // bindingAdapterPosition is -1 (NO_POSITION) while a row is being removed or
                // rebound. The range check drops such taps instead of indexing outside values().
                if (bindingAdapterPosition >= 0 && bindingAdapterPosition < GroupByOption.values().size) {
                    selectedGroup = GroupByOption.values()[bindingAdapterPosition]
                    onSelectItem.onGroupSelected(selectedGroup)
                    notifyDataSetChanged()
                }
            }
        }

        fun bind(groupBy: GroupByOption, context: Context) {
            itemView.findViewById<AppCompatTextView>(R.id.filter_option_title).text =
                groupBy.getLabel(context)
            if (groupBy == selectedGroup) {
                itemView.findViewById<AppCompatImageView>(R.id.filter_option_tick).makeVisible()
            } else {
                itemView.findViewById<AppCompatImageView>(R.id.filter_option_tick).makeInvisible()
            }
        }
    }

}
