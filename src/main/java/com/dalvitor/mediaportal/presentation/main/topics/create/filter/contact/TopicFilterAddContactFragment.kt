/*
 * Lets the user pick contacts as chips above a search field, using a TopicViewModel shared with
 * the activity. Editing the field, or focusing it while empty, writes the query to topicSubtitle
 * and shows the progress bar. Each change to contactResults is pushed into the paged adapter by
 * refreshContacts. Picking a row through ContactListener adds the contact to selectedContacts and
 * adds a chip, and closing the chip removes both. Submitting merges collectContacts into
 * selectedContacts, hands the list to updateContacts and navigates back.
 */
package com.dalvitor.mediaportal.presentation.main.topics.create.filter.contact

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import ui.contacts.ContactListAdapter
import app.base.BaseFragment
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.chip.Chip
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.models.Contact
import kotlinx.android.synthetic.main.fragment_topic_filter_add_contact.*
import app.topiccreate.ContactListener
import androidx.paging.PagedList
import state.LoadState
import app.util.dpToPx
import app.util.hideSoftKeyboard
import app.util.makeGone
import app.util.makeVisible
import app.util.setCloseNavigation
import app.util.showSoftKeyboard
import app.topics.TopicViewModel

class TopicFilterAddContactFragment : BaseFragment(), ContactListener {

    lateinit var contactsPagedListAdapter: ContactListAdapter

    override val layoutId: Int = R.layout.fragment_topic_filter_add_contact
    /**
     * Because the owner is the activity, this instance and its selectedContacts are shared with
     * the activity's other fragments and outlive this fragment's view.
     */
    private val viewModel: TopicViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { viewModelFactory }
    )

    @SuppressLint("InflateParams")
    private fun addChip(
        parent: ViewGroup,
        contact: Contact,
        removeCallback: (contact: Contact) -> Unit
    ) {
        val chipView = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_chip, null) as Chip
        chipView.text = contact.name ?: contact.contactName
        val layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.MarginLayoutParams.WRAP_CONTENT,
            ViewGroup.MarginLayoutParams.WRAP_CONTENT
        )
        layoutParams.rightMargin = dpToPx(requireContext(), 8f).toInt()
        layoutParams.bottomMargin = dpToPx(requireContext(), 8f).toInt()
        // Inserting at childCount - 1 places each chip before the group's last child, so that
        // child stays at the end; with three children the new chip goes to index 2. With no
        // children the index is -1, and addView treats that as append.
        parent.addView(chipView, parent.childCount.minus(1), layoutParams)
        chipView.setOnCloseIconClickListener {
            // The view is removed before the callback runs, so the callback's getChips calls
            // already see the reduced set.
            parent.removeView(chipView)
            removeCallback.invoke(contact)
            // Reposting the current query to topicSubtitle starts a fresh search after the
            // selection changes.
            viewModel.topicSubtitle.value = etContactName.text.toString()
            progressBar.makeVisible()
        }
    }

    /**
     * Only Chip children are counted; any other child in the group is skipped, so this gives the
     * number of selected contacts.
     */
    private fun getChips(parent: FlexboxLayout): List<Chip> =
        (0 until parent.childCount).mapNotNull { parent.getChildAt(it) as? Chip }

    private fun addContact(contact: Contact) {
        viewModel.selectedContacts.add(contact)
        // This lambda runs when a chip's close icon is tapped. It disables Add and restores the
        // hint once the last chip is gone.
        addChip(tagsChipGroup, contact) {
            viewModel.selectedContacts.remove(it)
            btnAdd.isEnabled = getChips(tagsChipGroup).isNotEmpty()
            etContactName.hint = if (getChips(tagsChipGroup).isEmpty()) resources.getText(R.string.contact_name)
            else null
            updateTagsLayout()
        }
        btnAdd.isEnabled = getChips(tagsChipGroup).isNotEmpty()
        // Resubmits the loaded results; refreshContacts returns early if no results have arrived
        // yet.
        refreshContacts()
        updateTagsLayout()
    }

    private fun updateTagsLayout() {
        if (getChips(tagsChipGroup).isNotEmpty()) {
            tagsChipGroup.setPadding(
                resources.getDimension(R.dimen.margin_padding_default).toInt(),
                resources.getDimension(R.dimen.margin_padding_medium).toInt(),
                resources.getDimension(R.dimen.margin_padding_default).toInt(),
                resources.getDimension(R.dimen.margin_padding_tiny).toInt()
            )
            // This bottom padding is 16 raw pixels, not dp.
            etContactName.setPadding(0, 0, 0, 16)
            etContactName.minHeight = 0
        } else {
            tagsChipGroup.setPadding(
                resources.getDimension(R.dimen.margin_padding_default).toInt(),
                0,
                resources.getDimension(R.dimen.margin_padding_default).toInt(),
                0
            )
            etContactName.minHeight = resources.getDimension(R.dimen.button_height).toInt()
            etContactName.setPadding(0, 0, 0, 0)
        }
    }

    private fun setupSubmitButton() {
        btnAdd.setOnClickListener { onSubmitClick(it) }
    }

    private fun onSubmitClick(view: View) {
        mainActivity.hideSoftKeyboard()
        // The contacts from collectContacts are merged in before the combined list goes to
        // updateContacts.
        viewModel.selectedContacts.addAll(viewModel.collectContacts())
        viewModel.updateContacts(viewModel.selectedContacts)
        mainActivity.onBackPressed()
    }

    private fun setupRecyclerView() {
        contactsPagedListAdapter = ContactListAdapter(this)
        rvContacts.apply {
            adapter = contactsPagedListAdapter
            setHasFixedSize(true)
        }
    }

    private fun setupSearchInput() {
        etContactName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // This fires for every edit, including setText(null) in onContactSelected, so clearing
            // the field also posts an empty query.
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    viewModel.topicSubtitle.value = it.toString()
                    progressBar.makeVisible()
                }
            }
        })
        etContactName.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus -> onSearchFocusChanged(view, hasFocus) }
        // The field is focused and the keyboard opened as soon as the view is set up. At that
        // point no chips exist yet, so the hint is shown.
        etContactName.requestFocus()
        mainActivity.showSoftKeyboard()
        etContactName.hint = if (getChips(tagsChipGroup).isNotEmpty()) null else resources.getText(R.string.contact_name)
        etContactName.setOnEditorActionListener { view, actionId, event ->
            onSearchEditorAction(view, actionId, event)
        }
    }

    private fun onSearchFocusChanged(view: View, hasFocus: Boolean) {
        // Focusing an empty field searches with an empty query, so the list fills before anything
        // is typed.
        if (hasFocus && etContactName?.text?.length == 0) {
            viewModel.topicSubtitle.value = ""
            progressBar.makeVisible()
        }
    }

    private fun onSearchEditorAction(
        view: TextView,
        actionId: Int,
        event: KeyEvent?
    ): Boolean = when (actionId) {
        // Done on the keyboard acts like tapping Add; returning true consumes the action, and
        // other actions return false so they get default handling.
        EditorInfo.IME_ACTION_DONE -> {
            mainActivity.hideSoftKeyboard()
            btnAdd.performClick()
            true
        }
        else -> false
    }

    private fun refreshContacts() {
        val contacts: PagedList<Contact> =
            viewModel.contactResults.value ?: return
        updateTagsLayout()
        contactsPagedListAdapter.submitList(contacts)
        rvContacts.makeVisible()
        // The progress bar is hidden here only for an empty result; otherwise it stays as the
        // outletsState observer or the text listener last set it.
        if (contacts.isEmpty()) {
            progressBar.makeGone()
        }
    }

    override fun onContactSelected(contact: Contact) {
        addContact(contact)
        etContactName.apply {
            // Clearing the text triggers afterTextChanged, which resets the search to an empty
            // query; the hint is dropped because a chip now exists.
            setText(null)
            hint = null
        }
    }

    override fun onDestroy() {
        // Selections are cleared only when the fragment itself is destroyed, not on view teardown.
        // Because the view model belongs to the activity, it would otherwise keep them.
        viewModel.selectedContacts.clear()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Results are dropped with the view, so a recreated view starts from a new search.
        viewModel.clearContacts()
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        this.setCloseNavigation(true)
    }

    override fun onStop() {
        mainActivity.hideSoftKeyboard()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupSearchInput()
        setupRecyclerView()
        setupSubmitButton()
        updateTagsLayout()
        // Seeds selectedContacts from collectContacts before any chip is tapped.
        viewModel.selectedContacts.addAll(viewModel.collectContacts())
        viewModel.contactResults.observe(viewLifecycleOwner) { refreshContacts() }
        progressBar.setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.transparent))
        // The progress bar is also driven by outletsState: it is visible while the state is
        // LoadingState and hidden for any other state.
        viewModel.outletsState.observe(viewLifecycleOwner) { state ->
            if (state == LoadState.LoadingState)
                progressBar.makeVisible()
            else
                progressBar.makeGone()
        }
    }
}
