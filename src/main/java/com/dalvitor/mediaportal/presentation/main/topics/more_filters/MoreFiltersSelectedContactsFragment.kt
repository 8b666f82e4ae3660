/*
 * Shows the contacts held in the activity-scoped ContactsFilterViewModel as a list and lets the
 * user remove one through a confirmation bottom sheet. Tapping a row passes its position to
 * notifyAction, which shows the sheet together with a removal callback. That callback edits
 * viewModel.selectedContacts and sets clearSignal, whose observer refreshes the adapter and the
 * empty layout. The busy flag acts as a one-shot trigger: when it is set true, the fragment clicks
 * the add button, which navigates to the add-contacts screen, and then resets the flag.
 * setupRecyclerView must run before observeViewModel because the observers use the lateinit
 * adapter.
 */
package com.dalvitor.mediaportal.presentation.main.topics.more_filters

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import app.topiccreate.ActionCallback
import app.topics.ui.RemoveMediaOutletSheet
import app.util.makeGone
import app.util.makeVisible
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.models.Contact
import presentation.filter.ContactsFilterViewModel
import kotlinx.android.synthetic.main.fragment_topic_filter_contact_list.*
import kotlinx.android.synthetic.main.row_topic_share_user.view.*

class MoreFiltersSelectedContactsFragment : BaseFragment(), ActionCallback {

    override val layoutId: Int = R.layout.fragment_topic_filter_contact_list

    // Scoped to the activity, so the selected contacts and both signals are shared with any other
    // fragment of the same activity that asks for this view model.
    private val viewModel: ContactsFilterViewModel by activityViewModels { viewModelFactory }

    // Guards the dismiss call in notifyAction: contactRemoveBottomSheetDialog is lateinit and
    // would throw if it were read before the first sheet is created.
    private var removeDialogShown: Boolean = false

    private lateinit var contactAdapter: ContactAdapter
    private lateinit var contactRemoveBottomSheetDialog: RemoveMediaOutletSheet

    private fun setupRecyclerView() {
        // The adapter starts with its own empty list, separate from viewModel.selectedContacts, so
        // a change to the view model list shows only after updateContacts copies it in.
        contactAdapter = ContactAdapter(mutableListOf()) { position ->
            notifyAction {
                val contractsList = viewModel.selectedContacts
                // Skips removal when the list is empty; reassigning the list and setting
                // clearSignal makes the observer redraw the adapter.
                if (contractsList.isNotEmpty()) {
                    contractsList.removeAt(position)
                    viewModel.selectedContacts = contractsList
                    viewModel.clearSignal.value = true
                }
            }
        }
        contactListRecyclerView.apply {
            adapter = contactAdapter
        }
        contactListRecyclerView.itemAnimator = null
    }

    inner class ContactAdapter(
        private val contacts: MutableList<Contact>,
        private val onItemClick: (Int) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


        @SuppressLint("NotifyDataSetChanged")
        @Suppress("RedundantSuppression")
        fun updateContacts(updatedContacts: List<Contact>) {
            contacts.clear()
            contacts.addAll(updatedContacts)
            notifyDataSetChanged()
        }

        @Suppress("RedundantOverride")
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.row_topic_share_user, parent, false)
            return ContactViewHolder(view)
        }

        override fun getItemCount(): Int {
            return contacts.size
        }

        @Suppress("RedundantOverride")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ContactViewHolder).bind()
        }

        inner class ContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind() {
                // Returns early when the holder no longer has an adapter position
                // (RecyclerView.NO_POSITION).
                if (bindingAdapterPosition == -1) return
                val contact = contacts[bindingAdapterPosition]
                // Prefers contactName over name, trimmed at both ends; for example, a contactName
                // of "  Ann " shows "Ann", while an empty contactName with a null name shows an
                // empty title.
                itemView.titleTextView.text = if (!contact.contactName.isNullOrEmpty()) {
                    contact.contactName?.trimStart()?.trimEnd()
                } else {
                    contact.name?.trimStart()?.trimEnd() ?: ""
                }
                itemView.subTitleTextView.makeGone()
                // The position is read when the row is tapped, not when it is bound.
                itemView.setOnClickListener { onItemClick(bindingAdapterPosition) }

            }
        }
    }

    // Pushes the current selection to the adapter and shows emptyLayout only when the selection is
    // empty.
    private fun updateContactList() {
        contactAdapter.updateContacts(viewModel.selectedContacts)
        if (viewModel.selectedContacts.isNotEmpty()) {
            emptyLayout.makeGone()
        } else {
            emptyLayout.makeVisible()
        }
    }

    // Fills in the empty layout's image and texts; updateContactList decides whether that layout
    // is visible.
    private fun showEmptyState() {
        emptyImage.setImageResource(R.drawable.ic_empty_contact)
        emptyTitle.text = resources.getString(R.string.no_contacts)
        emptyMessage.text = ""
    }

    private fun observeViewModel() {
        viewModel.clearSignal.observe(viewLifecycleOwner) {
            updateContactList()
        }
        // busy works as a one-shot request: true triggers the add button's navigation, and
        // resetting it to false stops the same value from firing again.
        viewModel.busy.observe(viewLifecycleOwner) { isCompleted ->
            if (isCompleted) {
                addContactButton.performClick()
                viewModel.busy.value = false
            }
        }
    }

    // Dismisses a previously shown remove dialog before showing a new one.
    override fun notifyAction(onRemoveResponse: () -> Unit) {
        if (removeDialogShown) {
            contactRemoveBottomSheetDialog.dismiss()
        }
        contactRemoveBottomSheetDialog = RemoveMediaOutletSheet().onRemoveAction(onRemoveResponse)
        contactRemoveBottomSheetDialog.show(requireActivity().supportFragmentManager, "ContactRemoveBottomSheetDialog")
        removeDialogShown = true
    }


    @Suppress("RedundantOverride")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showEmptyState()
        setupRecyclerView()
        observeViewModel()

        addContactButton.setOnClickListener {
            findNavController().navigate(R.id.moreFiltersAddContactsFragment)
        }
    }

    @Suppress("RedundantOverride")
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
