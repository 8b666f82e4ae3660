/*
 * Shows the contacts picked for a topic filter as a list, with an empty state and a button that
 * navigates to adding a contact. The activity-scoped TopicViewModel is shared with other screens,
 * and its contactsChanged signal makes the fragment refill the ContactAdapter. Tapping a row calls
 * back into the fragment as ActionCallback, which opens a removal bottom sheet. Only the sheet's
 * remove action deletes the row and sends the shorter list back through updateContacts. Other view
 * model events show or hide the empty layout and the list.
 */
package com.dalvitor.mediaportal.presentation.main.topics.create.filter.contact

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.models.Contact
import app.base.BaseFragment
import app.topiccreate.ActionCallback
import app.topics.TopicViewModel
import app.topics.ui.RemoveMediaOutletSheet
import app.util.makeGone
import app.util.makeVisible
import kotlinx.android.synthetic.main.fragment_topic_filter_contact_list.*
import kotlinx.android.synthetic.main.row_topic_share_user.view.*

class TopicFilterContactListFragment : BaseFragment(), ActionCallback {
  private val viewModel: TopicViewModel by activityViewModels { viewModelFactory }
  lateinit var contactAdapter: ContactAdapter
  // Set after a removal sheet is shown so the next notifyAction dismisses it before making a new
  // one; nothing sets it back to false.
  private var contactRemoveDialogShown = false
  lateinit var contactRemoveBottomSheetDialog: RemoveMediaOutletSheet

  override val layoutId get() = R.layout.fragment_topic_filter_contact_list

  private fun updateContactList() {
    // Update contact list
    val contactList = viewModel.collectContacts()
    // Contacts from collectContacts win; selectedContacts is only a fallback, and the empty layout
    // shows only when both lists are empty.
    if (contactList.isNotEmpty()) {
      contactAdapter.replaceContacts(contactList)
      emptyLayout.makeGone()
    } else {
      if (viewModel.selectedContacts.isNotEmpty()) {
        contactAdapter.replaceContacts(viewModel.selectedContacts)
        emptyLayout.makeGone()
      } else {
        emptyLayout.makeVisible()
      }
    }
  }

  private fun onAddContactClicked(view: View) {
    findNavController().navigate(R.id.action_nav_add_contact)
  }

  class ContactAdapter(
      private val viewModel: TopicViewModel,
      private val items: MutableList<Contact>?,
      private val onContactAddedListItemSelectedListener: ActionCallback,
  ) :
      RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Clears and refills the same list instead of swapping it, so the list that onRemoveClicked
     * edits is always the one on screen.
     */
    fun replaceContacts(topicsList: List<Contact>) {
      items?.clear()
      items?.addAll(topicsList)
      notifyDataSetChanged()
    }

    /**
     * A null list counts as zero rows, so onBindViewHolder is not reached for it.
     */
    override fun getItemCount() = items?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      val itemHolder = (holder as ContactViewHolder)
      val item = items?.get(position)
      itemHolder.bind(item, position, itemCount)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
      val view = LayoutInflater.from(parent.context)
          .inflate(
              R.layout.row_topic_share_user,
              parent,
              false
          )
      return ContactViewHolder(view)
    }

    /**
     * Position is the one captured when the row was bound, not read again at tap time.
     */
    private fun onRemoveClicked(position: Int, view: View) {
      // The lambda is not run here; it is handed to the sheet and runs only if the user confirms
      // removal.
      onContactAddedListItemSelectedListener.notifyAction {
        val nonNullList = items
        // The size check skips removal when the list has shrunk since binding, e.g. position 3 on
        // a list of 3.
        if (nonNullList != null && nonNullList.size > position) {
          nonNullList.removeAt(position)
          viewModel.updateContacts(nonNullList)
        }
      }
    }

    inner class ContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
      fun bind(contact: Contact?, position: Int, itemCount: Int) {
        val titleTextView = itemView.titleTextView
        // Prefers contactName and falls back to name, both trimmed; when both are null the title
        // is set to null.
        val name = contact?.contactName?.trim() ?: contact?.name?.trim()
        titleTextView.text = name

        itemView.subTitleTextView.makeGone()

        val root = itemView
        // The whole row is the remove target; there is no separate delete control.
        root.setOnClickListener { onRemoveClicked(position, it) }
      }
    }
  }

  // Shows one removal sheet at a time, and only while the fragment is attached to an activity.
  override fun notifyAction(onRemoveResponse: () -> Unit) {
    activity?.let {
      if (contactRemoveDialogShown) {
        contactRemoveBottomSheetDialog.dismiss()
      }
      contactRemoveBottomSheetDialog =
          RemoveMediaOutletSheet().onRemoveAction(onRemoveResponse)

      contactRemoveBottomSheetDialog.show(
          it.supportFragmentManager,
          "ContactRemoveBottomSheetDialog",
      )
      contactRemoveDialogShown = true
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val emptyImageView = emptyImage

    emptyImageView.setImageResource(R.drawable.ic_empty_contact)
    emptyTitle.text = resources.getString(R.string.no_contacts)
    emptyMessage.text = resources.getString(R.string.add_contact_message)
    addContactButton.setOnClickListener { onAddContactClicked(it) }

    // The adapter must exist before the contactsChanged observer below fires, because
    // updateContactList uses the lateinit contactAdapter.
    contactAdapter = ContactAdapter(
        viewModel,
        mutableListOf(),
        this,
    )

    contactListRecyclerView.apply {
      adapter = contactAdapter
      // With no item animator, refills from notifyDataSetChanged redraw rows without change
      // animations.
      itemAnimator = null
    }

    viewModel.contactsChanged?.observe(
        viewLifecycleOwner,
    ) {
      updateContactList()
    }

    viewModel.loadingComplete?.observe(
        viewLifecycleOwner,
    ) {
      // A true value sends the user to add a contact once; resetting it to false stops a later
      // re-delivery from navigating again.
      if (it) {
        addContactButton.performClick()
        viewModel.loadingComplete?.value = false
      }
    }

    viewModel.saveSuccess.observe(
        viewLifecycleOwner,
    ) {
      activity?.runOnUiThread {
        // Each event acts only when contentIfNotHandled yields true.
        if (it.contentIfNotHandled == true) {
          emptyLayout.makeGone()
        }
      }
    }
    viewModel.emptyStateVisibleData.observe(
        viewLifecycleOwner,
    ) {
      activity?.runOnUiThread {
        if (it.contentIfNotHandled == true) {
          emptyLayout.makeVisible()
        }
      }
    }
    viewModel.contactsVisibleData.observe(
        viewLifecycleOwner,
    ) {
      activity?.runOnUiThread {
        if (it.contentIfNotHandled == true) {
          contactListRecyclerView.makeVisible()
        }
      }
    }

    // A delete result hides the whole list rather than updating rows.
    viewModel.deleteResult.observe(viewLifecycleOwner) {
      activity?.runOnUiThread {
        if (it.contentIfNotHandled == true) {
          contactListRecyclerView.makeGone()
        }
      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
