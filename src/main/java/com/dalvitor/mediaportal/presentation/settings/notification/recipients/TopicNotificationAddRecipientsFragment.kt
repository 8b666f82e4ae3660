/*
 * Lets the user pick notification recipients, either shared users or typed e-mail addresses, and
 * shows each pick as a removable chip. Shared users come from TopicViewModel. loadSuggestions
 * turns them into a pool that leaves out recipients already stored or picked, and hands that pool
 * to RecipientAdapter, whose filter offers matching users or a new external address. Choosing a
 * row calls onRecipientSelected, then addRecipient, which adds a chip and rebuilds the
 * suggestions; closing a chip reverses this. Picks stay local until Done appends them to the view
 * model's notification settings and navigates back.
 */
package com.dalvitor.mediaportal.presentation.settings.notification.recipients

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Filter
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.createViewModelLazy
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.chip.Chip
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.Recipient
import app.base.BaseFragment
import app.topiccreate.RecipientListener
import app.util.dpToPx
import app.util.hideSoftKeyboard
import app.util.isValidEmail
import app.util.setCloseNavigation
import app.util.showSoftKeyboard
import app.topics.TopicViewModel
import java.util.Locale

class TopicNotificationAddRecipientsFragment : BaseFragment(), RecipientListener {
    /**
     * The store comes from the hosting activity, so notificationSettings here is the same instance
     * other screens of that activity read and edit.
     */
    private val viewModel: TopicViewModel by createViewModelLazy(
        TopicViewModel::class,
        ViewModelStoreProvider(this),
        factoryProducer = { viewModelFactory }
    )
    /**
     * Picks made on this screen; they reach the view model only when Done is pressed.
     */
    private val selectedRecipients: MutableList<Recipient> = ArrayList<Recipient>()
    /**
     * Suggestion pool, refilled by loadSuggestions after every add or remove so picked and stored
     * recipients are never offered.
     */
    private val availableRecipients: MutableList<Recipient> = ArrayList<Recipient>()

    override val layoutId: Int get() {
        return R.layout.fragment_topic_notification_add_recipients
    }

    override fun onStart() {
        super.onStart()
        this.setCloseNavigation(true)
    }

    override fun onStop() {
        // The keyboard is shown in setupInput when the view is created, so it is hidden here when
        // the screen stops.
        mainActivity.hideSoftKeyboard()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupInput()
        setupButtons()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Called by a dropdown row click; clearing the typed text and the hint first leaves the field
     * empty beside the new chip.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onRecipientSelected(recipient: Recipient) {
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.recipientInput)
            .also {
                // The cast selects the CharSequence overload of setText.
                it.setText(null as CharSequence?)
                it.hint = null
                addRecipient(recipient)
            }
    }

    private fun setupInput() {
        loadSuggestions()
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.recipientInput)
            .also {
                it.requestFocus()
            }
        mainActivity.showSoftKeyboard()
    }

    private fun loadSuggestions() {
        // When getSharedUsers returns null, nothing changes: the previous pool and adapter stay in
        // place.
        viewModel.getSharedUsers()?.also {
            availableRecipients.clear()
            it.forEach { user ->
                availableRecipients.add(Recipient(user))
            }
            // Removal relies on Recipient equality, so a recipient already saved in the alert
            // settings or already chosen here is not suggested again.
            availableRecipients.removeAll(viewModel.notificationSettings.alertDetails.recipients)
            availableRecipients.removeAll(selectedRecipients)
            requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.recipientInput)
                .also {
                    // Each call builds a new adapter over a copy of the pool, so the dropdown
                    // reflects the pool as it was at this moment.
                    it.setAdapter(
                        RecipientAdapter(
                            mainActivity,
                            R.layout.row_user_list_item,
                            availableRecipients.toMutableList(),
                            this as RecipientListener
                        )
                    )
                    // Filtering and the dropdown start after the first typed character.
                    it.threshold = 1
                    it.dropDownVerticalOffset = 5
                }
            updateLayoutPadding()
        }
    }

    private fun setupButtons() {
        requireView().findViewById<Button>(R.id.doneButton).setOnClickListener {
            onDoneClicked(it)
        }
    }

    private fun onDoneClicked(view: View) {
        // Appends this screen's picks to the stored list; nothing is written if the user leaves
        // without pressing Done.
        viewModel.notificationSettings?.alertDetails?.recipients?.addAll(selectedRecipients)
        mainActivity.onBackPressed()
    }


    private fun isAlreadySelected(email: String): Boolean {
        val existingRecipient =
            viewModel.notificationSettings.alertDetails.recipients.any {
                it.isExternal && (it.email.equals(
                    email,
                    true
                ))
            }
        return when {
            existingRecipient -> true
            selectedRecipients.contains(Recipient(isExternal = true, email = email)) -> true
            else -> false
        }
    }

    /**
     * Picking a recipient adds it to the local list and renders it as a chip. The Done button is
     * enabled only while at least one chip is shown.
     */
    private fun addRecipient(recipient: Recipient) {
        selectedRecipients.add(recipient)
        addChip(
            requireView().findViewById(R.id.recipientsLayout),
            recipient
        ) {
            // Undoes a pick: Done is re-evaluated, the hint returns once no chips remain, and
            // suggestions reload so the removed recipient is offered again.
            selectedRecipients.remove(it)
            requireView().findViewById<Button>(R.id.doneButton).also { button ->
                button.isEnabled =
                    getChips((requireView().findViewById(R.id.recipientsLayout))).isNotEmpty()
            }
            requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.recipientInput)
                .also { input ->
                    input.hint =
                        if (getChips((requireView().findViewById(R.id.recipientsLayout))).isEmpty()) resources.getText(
                            R.string.label_username_or_email_address
                        ) else null
                }
            loadSuggestions()
        }
        requireView().findViewById<Button>(R.id.doneButton).also {
            it.isEnabled =
                getChips((requireView().findViewById(R.id.recipientsLayout))).isNotEmpty()
        }
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.recipientInput)
            .also {
                // Closes the dropdown that still shows the list from before this pick.
                it.dismissDropDown()
            }
        loadSuggestions()
        updateLayoutPadding()
    }

    /**
     * With chips present, the group gets vertical padding and the input drops its minimum height.
     * With no chips, the input takes the button height so the empty field keeps a full-size touch
     * area.
     */
    private fun updateLayoutPadding() {
        requireView().findViewById<FlexboxLayout>(R.id.recipientsLayout).also { layout ->
            if (getChips(layout).isNotEmpty()) {
                layout.setPadding(
                    resources.getDimension(R.dimen.margin_padding_default).toInt(),
                    resources.getDimension(R.dimen.margin_padding_medium).toInt(),
                    resources.getDimension(R.dimen.margin_padding_default).toInt(),
                    resources.getDimension(R.dimen.margin_padding_tiny).toInt()
                )
                requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.recipientInput)
                    .also {
                        it.setPadding(0, 0, 0, 16)
                        it.minHeight = 0
                    }
            } else {
                layout.setPadding(
                    resources.getDimension(R.dimen.margin_padding_default).toInt(),
                    0,
                    resources.getDimension(R.dimen.margin_padding_default).toInt(),
                    0
                )
                requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.recipientInput)
                    .also {
                        it.minHeight =
                            resources.getDimension(R.dimen.button_height).toInt()
                        it.setPadding(0, 0, 0, 0)
                    }
            }
        }
    }

    /**
     * Only Chip children are counted, so the input field inside the same layout never counts as a
     * pick.
     */
    private fun getChips(layout: FlexboxLayout) = (0 until layout.childCount).mapNotNull {
        layout.getChildAt(it) as? Chip
    }

    /**
     * Dropdown adapter whose count, items and ids all read filteredRecipients rather than the list
     * given to ArrayAdapter, so whatever the filter publishes is what the dropdown shows.
     */
    internal inner class RecipientAdapter(
        context: Context,
        @get:LayoutRes private val layoutResource: Int,
        private val recipients: List<Recipient>,
        private val listener: RecipientListener
    ) : ArrayAdapter<Recipient?>(context, layoutResource, recipients) {
        private var filteredRecipients: List<Recipient>

        init {
            this.filteredRecipients = recipients.toMutableList()
        }

        override fun getFilter(): Filter {
            return object : Filter() {
                /**
                 * Text the field receives for a chosen suggestion: the e-mail for external
                 * recipients, otherwise the display name, or empty when there is no user.
                 */
                override fun convertResultToString(resultValue: Any?): CharSequence? {
                    return resultValue.let {
                        val recipient = (resultValue as Recipient)
                        when {
                            recipient.isExternal -> recipient.email
                            else -> recipient.deliveryUser?.displayName ?: ""
                        }
                    }
                }

                override fun performFiltering(constraint: CharSequence?): FilterResults {
                    // The query is lowercased and trimmed, so " Bob" and "bob" give the same
                    // results.
                    val value: String? = constraint?.toString()?.lowercase(Locale.getDefault())?.trim()
                    val filterResults = FilterResults()
                    val list: List<Recipient> = when {
                        !value.isNullOrBlank() -> when {
                            // a valid e-mail that is not chosen yet is offered as an external recipient
                            value.isValidEmail() && !isAlreadySelected(value) -> mutableListOf(
                                Recipient(
                                    isExternal = true,
                                    email = value
                                )
                            )

                            else ->
                                this@RecipientAdapter.recipients.filter {
                                    when {
                                        it.isExternal -> (it.email?.lowercase(Locale.getDefault())
                                            ?.contains(value) == true)
                                        else -> (it.deliveryUser?.displayName?.lowercase(Locale.getDefault())
                                            ?.contains(value) == true)
                                    }
                                }
                        }

                        else -> recipients
                    }
                    filterResults.values = list
                    return filterResults
                }

                override fun publishResults(
                    constraint: CharSequence?,
                    results: FilterResults
                ) {
                    // Replaces the shown list and redraws the dropdown.
                    this@RecipientAdapter.filteredRecipients =
                        results.values as MutableList<Recipient>
                    notifyDataSetChanged()
                }
            }
        }

        override fun getItem(position: Int): Recipient {
            return this.filteredRecipients[position]
        }

        override fun getCount(): Int {
            return this.filteredRecipients.size
        }

        override fun getItemId(position: Int): Long {
            // Ids come from hashCode, so recipients that compare equal share an id.
            return (this.filteredRecipients[position]).hashCode().toLong()
        }

        @SuppressLint("ViewHolder")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            return LayoutInflater.from(getContext()).inflate(
                this.layoutResource,
                parent,
                false
            ).also {
                it.findViewById<AppCompatTextView>(R.id.username).also { name ->
                    val recipient = this.filteredRecipients[position]
                    name.text = if (recipient.isExternal) recipient.email else (recipient.deliveryUser?.displayName)
                }
                it.setOnClickListener {
                    onItemClick(position)
                }
            }
        }

        /**
         * Reads the recipient at click time from the current filtered list.
         */
        private fun onItemClick(position: Int) {
            this.listener.onRecipientSelected(this.filteredRecipients[position])
        }
    }

    /**
     * Builds a chip for one recipient and inserts it before the last child of the group, so the
     * input field stays at the end.
     */
    private fun addChip(
        chipGroup: ViewGroup,
        recipient: Recipient,
        closeCallback: (Recipient) -> Unit
    ) {
        val layoutInflater = LayoutInflater.from(chipGroup.context)
        // The chip is inflated without a parent, so the layout params built below are the only
        // ones it gets.
        val chip = layoutInflater.inflate(R.layout.view_chip, null) as Chip
        chip.text = when {
            recipient.isExternal -> recipient.email
            else -> recipient.deliveryUser?.displayName
        }
        val params = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // An 8 dp right and bottom margin keeps chips apart when the flex layout wraps them onto
        // new lines.
        params.rightMargin = dpToPx(
            requireContext(),
            8F
        ).toInt()
        params.bottomMargin = dpToPx(requireContext(), 8F).toInt()
        // the input field stays the last child of the group
        chipGroup.addView(chip, chipGroup.childCount - 1, params)

        // The chip is removed before the callback runs, so getChips inside the callback already
        // sees the reduced count.
        chip.setOnCloseIconClickListener {
            chipGroup.removeView(chip)
            closeCallback.invoke(recipient)
        }
    }
}
