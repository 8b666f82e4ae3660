/*
 * Lets the user pick contacts for a topic's notification filter, keeping the picks as chips above
 * a searchable contact list. Typing in etContactName writes the text into the activity-scoped
 * TopicViewModel's topicSubtitle and shows the progress bar. New values of contactResults are
 * submitted to the adapter. Picking a row calls onContactSelected, which adds the contact to
 * viewModel.selectedContacts and adds a chip. The Done button copies selectedContacts into
 * notificationSettings.filters.contacts. selectedContacts is seeded from those filters in
 * onViewCreated and emptied in onDestroy, so edits are discarded unless Done is pressed.
 */
package com.dalvitor.mediaportal.presentation.settings.notification.filters

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import app.base.BaseFragment
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.chip.Chip
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.models.Contact
import ui.contacts.ContactListAdapter
import kotlinx.android.synthetic.main.fragment_topic_filter_add_contact.*
import state.LoadState
import app.topiccreate.ContactListener
import app.topics.TopicViewModel
import app.util.dpToPx
import app.util.hideSoftKeyboard
import app.util.makeGone
import app.util.makeVisible
import app.util.setCloseNavigation
import app.util.showSoftKeyboard

class TopicNotificationAddContactsFragment : BaseFragment(), ContactListener {

    override val layoutId: Int
        get() = R.layout.fragment_topic_filter_add_contact

    lateinit var contactsPagedListAdapter: ContactListAdapter

    /**
     * Activity scope means selectedContacts, notificationSettings and contactResults are shared
     * with the activity's other fragments and outlive this view.
     */
    private val viewModel by activityViewModels<TopicViewModel> { viewModelFactory }

    private fun setupDoneButton() {

        btnAdd.setOnClickListener {
            mainActivity.hideSoftKeyboard()
            // Clearing before addAll replaces the filter's contacts instead of merging, so
            // contacts whose chips were closed drop out of the filter.
            viewModel.notificationSettings.filters.contacts.clear()
            viewModel.notificationSettings.filters.contacts.addAll(viewModel.selectedContacts)
            // The copy happens before navigating back, so the previous screen sees the updated
            // filters.
            mainActivity.onBackPressed()
        }
    }

    private fun setupRecyclerView() {
        contactsPagedListAdapter = ContactListAdapter(this)

        rvContacts.adapter = contactsPagedListAdapter
        rvContacts.setHasFixedSize(true)
    }

    private fun setupInput() {
        val watcher = object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                if (editable != null) {
                    // Every edit pushes the whole current text, including an empty string after
                    // deleting everything. The spinner stays up until refreshContacts gets an
                    // empty list or outletsState leaves LoadingState.
                    viewModel.topicSubtitle.value = editable.toString()
                    progressBar.makeVisible()
                }
            }

            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i2: Int,
                i3: Int,
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}

        }

        etContactName.addTextChangedListener(watcher)

        etContactName.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus: Boolean ->
                if (hasFocus) {
                    // Gaining focus with empty text fires no TextWatcher callback, so the empty
                    // value is pushed here explicitly.
                    if (etContactName?.text?.length == 0) {
                        viewModel.topicSubtitle.value = ""

                        progressBar.makeVisible()
                    }
                }
            }

        etContactName.requestFocus()
        mainActivity.showSoftKeyboard()

        // The hint is shown only while the group holds no Chip children; non-chip children are
        // ignored by collectChips.
        etContactName.hint = if (collectChips(tagsChipGroup).isEmpty()) {
            resources.getText(R.string.contact_name)
        } else {
            null
        }

        etContactName.setOnEditorActionListener { _, actionId, _ ->
            return@setOnEditorActionListener when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    mainActivity.hideSoftKeyboard()
                    // The IME Done key reuses the button's click handler, so both commit the
                    // selection the same way.
                    btnAdd.performClick()
                    true
                }
                else -> false
            }
        }
    }

    @SuppressLint("InflateParams")
    private fun addChip(
        chipsContainer: ViewGroup,
        contact: Contact,
        removeCallback: (Contact) -> Unit,
    ) {
        // It is inflated with a null parent, which is why InflateParams is suppressed; layout
        // params are supplied at addView.
        val chip = LayoutInflater.from(chipsContainer.context)
            .inflate(R.layout.view_chip, null) as Chip

        // The chip shows name, falling back to contactName when name is null.
        chip.text = contact.name ?: contact.contactName

        val layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        ).apply {
            rightMargin = dpToPx(requireContext(), 8f).toInt()
            bottomMargin = dpToPx(requireContext(), 8f).toInt()
        }

        // Chips go before the last child so that it stays at the end of the group
        chipsContainer.addView(chip, chipsContainer.childCount - 1, layoutParams)

        // The chip's view is removed first, so collectChips inside removeCallback already sees the
        // reduced set when it updates the button and hint.
        chip.setOnCloseIconClickListener {
            chipsContainer.removeView(chip)

            removeCallback(contact)
            // The current query is re-sent after a removal, and the progress bar is shown again.
            viewModel.topicSubtitle.value = etContactName.text.toString()
            progressBar.makeVisible()
        }
    }

    /**
     * Only Chip children are collected. For example, 2 chips plus the trailing input yield a list
     * of 2.
     */
    private fun collectChips(singleLine: FlexboxLayout) = buildList {
        for (i in 0 until singleLine.childCount) {
            (singleLine.getChildAt(i) as? Chip)?.let(::add)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupInput()
        setupRecyclerView()
        setupDoneButton()
        applyChipPadding()

        // This runs after setup and seeds the working selection from the saved filter.
        viewModel.selectedContacts.addAll(viewModel.notificationSettings.filters.contacts)

        // Each new result list is re-submitted through refreshContacts.
        viewModel.contactResults.observe(viewLifecycleOwner, {
            refreshContacts()
        })

        progressBar.setBackgroundColor(
            ContextCompat.getColor(requireContext(), android.R.color.transparent))

        // The progress bar follows outletsState: it is visible only in LoadingState and hidden in
        // every other state.
        viewModel.outletsState.observe(viewLifecycleOwner) { state ->
            if (state == LoadState.LoadingState) {
                progressBar.makeVisible()
            } else {
                progressBar.makeGone()
            }
        }

    }

    private fun addContact(contact: Contact) {

        viewModel.selectedContacts.add(contact)

        addChip(
            tagsChipGroup,
            contact = contact,
            removeCallback = {
                viewModel.selectedContacts.remove(it)

                btnAdd.isEnabled =
                    collectChips(tagsChipGroup).isNotEmpty()

                etContactName.hint =
                    if (collectChips(tagsChipGroup).isEmpty()) {
                        resources.getText(R.string.contact_name)
                    } else {
                        null
                    }

                applyChipPadding()
            }
        )

        // Done is enabled only while at least one chip exists.
        btnAdd.isEnabled =
            collectChips(tagsChipGroup).isNotEmpty()

        refreshContacts()
        applyChipPadding()
    }

    /**
     * With chips present, the group gets top and bottom padding, and the input loses its minimum
     * height and gets 16 raw pixels of bottom padding, not dp. Without chips, the group has no
     * vertical padding and the input is at least button_height tall.
     */
    private fun applyChipPadding() {
        if (collectChips(tagsChipGroup).isNotEmpty()) {
            tagsChipGroup.setPadding(
                resources.getDimension(R.dimen.margin_padding_default).toInt(),
                resources.getDimension(R.dimen.margin_padding_medium).toInt(),
                resources.getDimension(R.dimen.margin_padding_default).toInt(),
                resources.getDimension(R.dimen.margin_padding_tiny).toInt()
            )

            etContactName.setPadding(0, 0, 0, 16)

            etContactName.minHeight = 0

        } else {
            tagsChipGroup.setPadding(
                resources.getDimension(R.dimen.margin_padding_default).toInt(),
                0,
                resources.getDimension(R.dimen.margin_padding_default).toInt(),
                0
            )

            etContactName.minHeight =
                resources.getDimension(R.dimen.button_height).toInt()

            etContactName.setPadding(0, 0, 0, 0)
        }
    }

    override fun onStart() {
        super.onStart()
        setCloseNavigation(true)
    }

    override fun onStop() {
        mainActivity.hideSoftKeyboard()
        super.onStop()
    }


    override fun onDestroyView() {
        // This runs on every view teardown, while selectedContacts is kept until onDestroy.
        viewModel.clearContacts()
        super.onDestroyView()
    }

    private fun refreshContacts() {
        // Nothing happens while contactResults has no value yet.
        viewModel.contactResults.value?.let { list ->
            applyChipPadding()
            contactsPagedListAdapter.submitList(list)
            rvContacts.makeVisible()

            // Only an empty list hides the progress bar here; a non-empty list leaves it to the
            // outletsState observer.
            if (list.isEmpty()) {
                progressBar.makeGone()
            }
        }
    }

    override fun onContactSelected(contact: Contact) {
        addContact(contact)
        etContactName.apply {
            // Setting the text to null makes the watcher see empty text, which pushes "" to
            // topicSubtitle and shows the progress bar.
            text = null
            // The hint is cleared because a chip now exists.
            hint = null
        }
    }

    override fun onDestroy() {
        // Clearing here means the next opening starts again from the saved filter contacts.
        viewModel.selectedContacts.clear()
        super.onDestroy()
    }
}
