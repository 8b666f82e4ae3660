/*
 * Lets the user search contacts and collect several of them as removable chips, keeping the
 * selection in an activity-scoped view model rather than passing it back. Typing, focusing an
 * empty field, clearing the field after a pick, or closing a chip writes the query into
 * contactsSearchText and shows the progress frame. The observed paged list then goes to
 * refreshContacts, which hides that frame only for an empty result, while loadMoreState hides it
 * whenever it is not loading. Each pick updates selectedContacts, adds a chip, and then recomputes
 * the Add button, the hint and the padding from the chips currently in the group.
 */
package com.dalvitor.mediaportal.presentation.main.topics.more_filters

import ui.contacts.ContactListAdapter
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.chip.Chip
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.models.Contact
import app.topiccreate.ContactListener
import state.LoadState
import app.util.dpToPx
import app.util.hideSoftKeyboard
import app.util.makeGone
import app.util.makeVisible
import app.util.setBackNavigation
import app.util.showSoftKeyboard
import presentation.filter.ContactsFilterViewModel

class MoreFiltersAddContactsFragment : BaseFragment(), ContactListener {

  override val layoutId: Int = R.layout.fragment_topic_filter_add_contact
  /**
   * Scoped to the activity through requireActivity(), so selectedContacts and the search text
   * outlive this fragment and are shared with any fragment that obtains the view model the same
   * way.
   */
  private val viewModel: ContactsFilterViewModel by viewModels({ requireActivity() }, { viewModelFactory })

  override fun onDestroyView() {
    super.onDestroyView()
  }

  /**
   * Assigned in setupRecyclerView; refreshContacts reads it, so no list update may reach
   * refreshContacts before that setup has run.
   */
  private lateinit var contactsPagedListAdapter: ContactListAdapter

  @SuppressLint("InflateParams")
  private fun addChip(
    chipGroup: ViewGroup,
    contact: Contact,
    onChipClosed: (contact: Contact) -> Unit,
  ) {
    val inflater = LayoutInflater.from(chipGroup.context)
    // Inflated with no parent, so the XML root's layout params are dropped and the margins built
    // below are used instead; the cast requires the layout's root to be a Chip.
    val chip = inflater.inflate(R.layout.view_chip, null) as Chip
    // Falls back to contactName only when name is null.
    chip.text = contact.name ?: contact.contactName
    ViewGroup.MarginLayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT,
      ViewGroup.LayoutParams.WRAP_CONTENT
    ).apply {
      rightMargin = dpToPx(requireContext(), 8F).toInt()
      bottomMargin = dpToPx(requireContext(), 8F).toInt()
    }.also { chipGroup.addView(chip, chipGroup.childCount - 1, it) }
    chip.setOnCloseIconClickListener {
      chipGroup.removeView(chip)
      onChipClosed(contact)
      // Re-sends the current field text so the contact list is queried again once a chip is
      // removed.
      viewModel.contactsSearchText.value = requireView().findViewById<AppCompatEditText>(R.id.etContactName).text.toString()

      val loadingFrame = requireView().findViewById<FrameLayout>(R.id.progressBar)
      loadingFrame.makeVisible()
    }
  }

  private fun addContact(contact: Contact) {
    viewModel.selectedContacts.add(contact)

    viewModel.clearSignal.value = true
    addChip(requireView().findViewById(R.id.tagsChipGroup), contact) {
      viewModel.selectedContacts.remove(it)
      // Enabled only while at least one chip remains; with zero chips the field shows the
      // contact_name hint again.
      requireView().findViewById<Button>(R.id.btnAdd).isEnabled = collectChips(requireView().findViewById(R.id.tagsChipGroup)).isNotEmpty()
      requireView().findViewById<EditText>(R.id.etContactName).hint =
        if (collectChips(requireView().findViewById(R.id.tagsChipGroup)).isNotEmpty()) null else resources.getText(R.string.contact_name)
      updateLayoutSpacing()
    }
    // A chip was just added, so this always enables the button here.
    requireView().findViewById<Button>(R.id.btnAdd).isEnabled = collectChips(requireView().findViewById(R.id.tagsChipGroup)).isNotEmpty()

    refreshContacts()
    updateLayoutSpacing()
  }

  /**
   * Keeps only Chip children; any other view in the group is skipped, so the count reflects
   * selected contacts alone.
   */
  private fun collectChips(layout: FlexboxLayout): List<Chip> {
    return (0 until layout.childCount)
      .mapNotNull { layout.getChildAt(it) as? Chip }
  }

  private fun setupSubmitButton() {
    // Passes nothing back: the picked contacts already live in the shared view model, so
    // confirming only closes the keyboard and navigates back.
    requireView().findViewById<Button>(R.id.btnAdd).setOnClickListener {
      mainActivity.hideSoftKeyboard()
      mainActivity.onBackPressed()
    }
  }

  private fun setupRecyclerView() {
    contactsPagedListAdapter = ContactListAdapter(this)
    requireView().findViewById<RecyclerView>(R.id.rvContacts).apply {
      adapter = contactsPagedListAdapter
      setHasFixedSize(true)
    }
  }

  private fun observeViewModel() {
    viewModel.contactsPagedList.observe(viewLifecycleOwner) {
      refreshContacts()
    }

    viewModel.loadMoreState.observe(viewLifecycleOwner) {
      val loadingFrame = requireView().findViewById<FrameLayout>(R.id.progressBar)
      // Any state other than LoadingState, including errors, hides the progress frame.
      if (it == LoadState.LoadingState) {
        loadingFrame.makeVisible()
      } else {
        loadingFrame.makeGone()
      }
    }
  }

  /**
   * With chips, the group gets top and bottom padding and the field drops its minimum height; with
   * none, the group has no vertical padding and the field keeps at least button_height so the
   * empty row stays tall. The field's bottom padding of 16 is in raw pixels.
   */
  private fun updateLayoutSpacing() {
    if (collectChips(requireView().findViewById(R.id.tagsChipGroup)).isNotEmpty()) {
      requireView().findViewById<FlexboxLayout>(R.id.tagsChipGroup).setPadding(
        resources.getDimension(R.dimen.margin_padding_default).toInt(),
        resources.getDimension(R.dimen.margin_padding_medium).toInt(),
        resources.getDimension(R.dimen.margin_padding_default).toInt(),
        resources.getDimension(R.dimen.margin_padding_tiny).toInt()
      )
      requireView().findViewById<AppCompatEditText>(R.id.etContactName).apply {
        setPadding(0, 0, 0, 16)
        minHeight = 0
      }
    } else {
      requireView().findViewById<FlexboxLayout>(R.id.tagsChipGroup).setPadding(
        resources.getDimension(R.dimen.margin_padding_default).toInt(),
        0,
        resources.getDimension(R.dimen.margin_padding_default).toInt(),
        0
      )
      requireView().findViewById<AppCompatEditText>(R.id.etContactName).apply {
        minHeight = resources.getDimension(R.dimen.button_height).toInt()
        setPadding(0, 0, 0, 0)
      }
    }
  }

  private fun setupSearchInput() {
    requireView().findViewById<AppCompatEditText>(R.id.etContactName).apply {
      this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
          s?.let {
            viewModel.contactsSearchText.value = it.toString()

            val loadingFrame = requireView().findViewById<FrameLayout>(R.id.progressBar)
            loadingFrame.makeVisible()
          }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
      })
      this.setOnFocusChangeListener { _, hasFocus ->
        if (hasFocus && this.text?.length == 0) {
          viewModel.contactsSearchText.value = ""
          val loadingFrame = requireView().findViewById<FrameLayout>(R.id.progressBar)
          loadingFrame.makeVisible()
        }
      }
      requestFocus()
      mainActivity.showSoftKeyboard()

      requireView().findViewById<EditText>(R.id.etContactName).hint =
        if (collectChips(requireView().findViewById(R.id.tagsChipGroup)).isNotEmpty()) null else resources.getText(R.string.contact_name)
    }
    requireView().findViewById<AppCompatEditText>(R.id.etContactName).setOnEditorActionListener { _, actionId, _ ->
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        mainActivity.hideSoftKeyboard()
        requireView().findViewById<Button>(R.id.btnAdd).performClick()
        return@setOnEditorActionListener true
      }
      return@setOnEditorActionListener false
    }
  }

  override fun onContactSelected(contact: Contact) {
    addContact(contact)
    requireView().findViewById<AppCompatEditText>(R.id.etContactName).apply {
      // Clearing the text fires afterTextChanged with an empty value, which re-sends an empty
      // query and shows the progress frame.
      this.text = null
      this.hint = null
    }
  }

  private fun refreshContacts() {
    // Does nothing until the paged list has a value; a non-empty list leaves the progress frame to
    // the loadMoreState observer.
    viewModel.contactsPagedList.value?.also { contacts ->
      updateLayoutSpacing()
      contactsPagedListAdapter.submitList(contacts)
      requireView().findViewById<RecyclerView>(R.id.rvContacts).makeVisible()
      if (contacts.isEmpty()) {
        val loadingFrame = requireView().findViewById<FrameLayout>(R.id.progressBar)
        loadingFrame.makeGone()
      }
    }
  }

  override fun onStart() {
    super.onStart()
    setBackNavigation(true)
  }

  override fun onStop() {
    // Hides the keyboard before super.onStop(), while the fragment is still attached.
    mainActivity.hideSoftKeyboard()
    super.onStop()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // setupRecyclerView must precede observeViewModel, because the list observer calls
    // refreshContacts, which uses the adapter.
    setupSearchInput()
    setupRecyclerView()
    setupSubmitButton()

    updateLayoutSpacing()

    observeViewModel()

    // The transparent background lets the contact list under the progress frame stay visible.
    requireView().findViewById<FrameLayout>(R.id.progressBar).setBackgroundColor(
      ContextCompat.getColor(
        requireContext(),
        android.R.color.transparent
      )
    )
  }

}
