/*
 * Lists the contacts stored in the shared TopicViewModel's notification filters, and lets the user
 * remove them or open the screen for adding more. The adapter keeps its own copy of the contacts.
 * A removal therefore edits the view model's list by position and then copies that list into the
 * adapter again through updateContactList. Each removal is confirmed in a RemoveMediaOutletSheet,
 * which the fragment opens through its ActionCallback role. When the view model's loadingComplete
 * flag turns true, the add button is clicked in code, and the flag is set back to false so each
 * signal opens the add screen only once.
 */
package com.dalvitor.mediaportal.presentation.settings.notification.filters

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.base.BaseFragment
import app.topiccreate.ActionCallback
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.models.Contact
import app.topics.ui.RemoveMediaOutletSheet
import app.notification.SelectedContactsDirections
import app.topics.TopicViewModel
import app.util.makeGone
import app.util.makeVisible
import app.util.navigate

class TopicNotificationSelectedContactsFragment : BaseFragment(),
    ActionCallback {
    override val layoutId: Int = R.layout.fragment_topic_filter_contact_list

    /** ------------------------------------
     * Variables and Initialization
     * --------------------------------------*/

    private val viewModel: TopicViewModel by activityViewModels { viewModelFactory }
    lateinit var contactAdapter: ContactAdapter
    /**
     * Set to true after the first sheet is shown and never cleared here, so every later
     * notifyAction first dismisses the sheet shown before it.
     */
    private var isRemoveDialogShown = false
    lateinit var contactRemoveBottomSheetDialog: RemoveMediaOutletSheet

    /** ------------------------------------
     * Lifecycle (create, destroy and callback)
     * --------------------------------------*/

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupEmptyState()
        setupRecyclerView()
        setupFab()
        // Opens the contact selection once loading completes, then resets the flag
        viewModel.loadingComplete?.observe(viewLifecycleOwner) {
            if (it) {
                requireView().findViewById<FloatingActionButton>(R.id.addContactButton).performClick()
                // Resetting the flag stops the same true value from starting the navigation again
                // when the observer is attached again.
                viewModel.loadingComplete?.value = false
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /** ------------------------------------
     * Setup Views and interactions
     * --------------------------------------*/

    private fun setupFab() {
        requireView().findViewById<FloatingActionButton>(R.id.addContactButton).setOnClickListener {
            navigate(
                findNavController(), SelectedContactsDirections.toAddContacts()
            )
        }
    }

    private fun setupRecyclerView() {
        // Starts empty, and updateContactList fills it from the view model straight away.
        contactAdapter = ContactAdapter(viewModel, mutableListOf(), this)
        requireView().findViewById<RecyclerView>(R.id.contactListRecyclerView).adapter = contactAdapter
        // With no item animator, the full refresh after a removal redraws the rows without change
        // animations.
        requireView().findViewById<RecyclerView>(R.id.contactListRecyclerView).itemAnimator = null
        updateContactList()
    }

    private fun setupEmptyState() {
        requireView().findViewById<ImageView>(R.id.emptyImage).setImageResource(R.drawable.ic_empty_contact)
        requireView().findViewById<TextView>(R.id.emptyTitle).text = resources.getString(R.string.no_contacts)
        requireView().findViewById<TextView>(R.id.emptyMessage).text = resources.getString(R.string.add_contact_message)
    }

    private fun updateContactList() {
        // This is the view model's own list, and removals are applied to it; the adapter only
        // receives a copy.
        val contacts = viewModel.notificationSettings.filters.contacts
        contactAdapter.updateContacts(contacts)

        if (contacts.isNotEmpty()) {
            requireView().findViewById<ConstraintLayout>(R.id.emptyLayout).makeGone()
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.emptyLayout).makeVisible()
        }
    }

    /**
     * Replaces the sheet from any earlier call with a new one that runs onRemoveResponse when the
     * user confirms the removal.
     */
    override fun notifyAction(onRemoveResponse: () -> Unit) {
        if (isRemoveDialogShown) {
            contactRemoveBottomSheetDialog.dismiss()
        }

        contactRemoveBottomSheetDialog =
            RemoveMediaOutletSheet().onRemoveAction(onRemoveResponse)
        contactRemoveBottomSheetDialog.show(
            requireActivity().supportFragmentManager, "ContactRemoveBottomSheetDialog"
        )
        isRemoveDialogShown = true
    }

    /**
     * Declared inner so that row clicks can call the fragment's updateContactList after a removal.
     */
    inner class ContactAdapter(
        private val viewModel: TopicViewModel,
        private val selectedContacts: MutableList<Contact>,
        private val onContactAddedListItemSelectedListener: ActionCallback
    ) : RecyclerView.Adapter<ViewHolder>() {
        override fun getItemCount() = selectedContacts.size

        @SuppressLint("NotifyDataSetChanged")
        fun updateContacts(contacts: List<Contact>) {
            // Clears and then refills the adapter's list, so passing it the view model's list
            // never shares the same instance.
            selectedContacts.clear()
            selectedContacts.addAll(contacts)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.row_topic_share_user, parent, false)
            return ContactViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            (holder as ContactViewHolder).bind(selectedContacts[position], position)
        }

        inner class ContactViewHolder(itemView: View) : ViewHolder(itemView) {
            @SuppressLint("NotifyDataSetChanged")
            fun bind(contact: Contact?, position: Int) {

                // Uses name, or contactName when name is null, with whitespace trimmed from both
                // ends; if both are null, the title is set to null.
                itemView.findViewById<TextView>(R.id.titleTextView).text = contact?.name?.trimStart()?.trimEnd()
                    ?: contact?.contactName?.trimStart()?.trimEnd()

                itemView.findViewById<TextView>(R.id.subTitleTextView).makeGone()
                itemView.setOnClickListener {
                    onContactAddedListItemSelectedListener.notifyAction {
                        // The position is captured at bind time. With 3 contacts, confirming on
                        // row 2 removes index 2, and the full refresh binds the remaining rows
                        // again with new positions.
                        if (selectedContacts.size > position) {
                            viewModel.notificationSettings.filters.contacts.removeAt(position)
                            updateContactList()
                        }
                    }
                }
            }
        }
    }
}
