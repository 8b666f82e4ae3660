/*
 * Lists internal users by email in a RecyclerView. setUsers replaces the whole list, and a tap on
 * a row calls that user's onClicked callback.
 */
package app.email

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.emailreport.RecipientPickerUiState.InternalUserUiState
import com.dalvitor.mediaportal.R

class InternalUserAdapter(private var listener: InternalUserListener? = null) :
    RecyclerView.Adapter<InternalUserAdapter.InternalUserViewHolder>() {

    private val users: ArrayList<InternalUserUiState> = ArrayList()

    /**
     * Copies the given users into the private list, so later changes to the caller's collection
     * only appear after another setUsers call. notifyDataSetChanged rebinds every row because no
     * per-item diff is computed.
     */
    fun setUsers(users: Collection<InternalUserUiState>) {
        this.users.clear()
        this.users.addAll(users)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: InternalUserViewHolder, position: Int) {
        val user = users[position]
        holder.bind(user)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InternalUserViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_user_list_item, parent, false)
        return InternalUserViewHolder(view)
    }

    override fun getItemCount(): Int = users.size

    inner class InternalUserViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val usernameView: TextView = rootView.findViewById(R.id.username)

        fun bind(internalUserUiState: InternalUserUiState) {
            usernameView.text = internalUserUiState.email
            // The listener is reset on each bind so that a recycled row acts on the user it now
            // shows.
            rootView.setOnClickListener { onUserClick(internalUserUiState, it) }
        }

        private fun onUserClick(internalUserUiState: InternalUserUiState, view: View) {
            internalUserUiState.onClicked()
        }
    }

    interface InternalUserListener
}
