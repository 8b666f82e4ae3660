/*
 * Lets the user pick delivery users to share a topic with, shown as removable chips in a flexbox
 * beside an autocomplete text field. Picking a suggestion calls onDeliveryUserSelected, which adds
 * the user to selectedUsers and adds a chip. Removing a chip drops the user again. Both paths
 * recompute the done button and padding from the chips left in the layout, and rebuild the
 * suggestions so chosen users are left out. selectedUsers starts with the view model's shared
 * users. The done button, or the keyboard's done action, removes duplicates by userId, hands the
 * list back to the view model and navigates back.
 */
package com.dalvitor.mediaportal.presentation.main.topics.create.shareduser

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Filter
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.chip.Chip
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.models.DeliveryUser
import app.base.BaseFragment
import app.topiccreate.DeliveryUserListener
import app.util.dpToPx
import app.util.hideSoftKeyboard
import app.util.setBackNavigation
import app.util.showSoftKeyboard
import app.topics.TopicViewModel
import java.util.Locale

class TopicCreateShareAddTeamMemberFragment : BaseFragment(), DeliveryUserListener {

    override val layoutId: Int
        get() = R.layout.fragment_create_topic_share_add_team_member
    private val viewModel by activityViewModels<TopicViewModel> { viewModelFactory }

    override val enabled: Boolean
        get() = retainsState

    private val retainsState = true
    /**
     * Can hold the same user more than once, because shared users are added here and again on
     * done. The done handler collapses repeats by userId.
     */
    private val selectedUsers = mutableListOf<DeliveryUser>()

    private fun addChip(group: ViewGroup, user: DeliveryUser, removeCallback: (user: DeliveryUser) -> Unit) {
        val chip = LayoutInflater.from(group.context).inflate(R.layout.view_chip, null) as Chip
        chip.text = user.displayName
        val params = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // 8dp margins, converted from dp to pixels
        params.rightMargin = dpToPx(requireContext(), 8f).toInt()
        params.bottomMargin = dpToPx(requireContext(), 8f).toInt()
        // Index childCount - 1 puts the chip in front of whatever view is last in the group, so
        // that view stays at the end. In an empty group the index is -1, which addView treats as
        // appending.
        group.addView(chip, group.childCount - 1, params)
        chip.setOnCloseIconClickListener { view ->
            removeChip(group, chip, removeCallback, user, view)
        }
    }

    private fun removeChip(group: ViewGroup, chip: Chip, removeCallback: (user: DeliveryUser) -> Unit, user: DeliveryUser, view: View) {
        group.removeView(chip)
        removeCallback(user)
    }

    /**
     * Children that are not Chips are skipped, so only chips count toward the done button, the
     * hint and the padding.
     */
    private fun getChipViews(layout: FlexboxLayout): List<Chip> = (0 until layout.childCount).mapNotNull {
        layout.getChildAt(it) as? Chip
    }

    private fun addUser(user: DeliveryUser) {
        selectedUsers.add(user)
        val layout = requireView().findViewById<FlexboxLayout>(R.id.tagsChipGroup)
        // Runs after removeChip has taken this chip out of the layout. Removing the last chip
        // therefore leaves an empty chip list, which disables done and brings the hint back.
        addChip(layout, user) { removed ->
            selectedUsers.remove(removed)
            val btn = requireView().findViewById<Button>(R.id.buttonDone)
            val layoutUsers = requireView().findViewById<FlexboxLayout>(R.id.tagsChipGroup)
            val allChips = getChipViews(layoutUsers)
            btn.isEnabled = allChips.isNotEmpty()
            val editor = requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.editxtName)
            val allChipsUsers = requireView().findViewById<FlexboxLayout>(R.id.tagsChipGroup)
            val allChipViews = getChipViews(allChipsUsers)
            editor.hint = if (allChipViews.isEmpty()) resources.getText(R.string.team_member_name) else null
            refreshSuggestions(selectedUsers)
            updateTagsPadding()
        }
        val btn = requireView().findViewById<Button>(R.id.buttonDone)
        val layoutUsers = requireView().findViewById<FlexboxLayout>(R.id.tagsChipGroup)
        val allChips = getChipViews(layoutUsers)
        // Done is tappable only while at least one chip exists. After the first pick the count is
        // 1, so it becomes enabled.
        btn.isEnabled = allChips.isNotEmpty()
        val editor = requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.editxtName)
        editor.dismissDropDown()
        refreshSuggestions(selectedUsers)
        updateTagsPadding()
    }

    /**
     * Builds a fresh adapter from the view model's available users minus those excluded. removeAll
     * acts on the list the view model returned and matches users with DeliveryUser's equals.
     */
    private fun refreshSuggestions(excludedUsers: List<DeliveryUser>? = emptyList()) {
        val allUsers = viewModel.getAvailableDeliveryUsers()
        excludedUsers?.let {
            allUsers.removeAll(it)
        }
        val suggestionsAdapter =
            UserSuggestionAdapter(mainActivity, R.layout.row_user_list_item, allUsers, this@TopicCreateShareAddTeamMemberFragment)
        val editxtName = requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.editxtName)
        editxtName.setAdapter(suggestionsAdapter)
        // Suggestions start appearing after the first typed character.
        editxtName.threshold = 1
        editxtName.dropDownVerticalOffset = 5
        updateTagsPadding()
    }

    private fun updateTagsPadding() {
        val layoutUsers = requireView().findViewById<FlexboxLayout>(R.id.tagsChipGroup)
        val allChips = getChipViews(layoutUsers)
        val editxtName = requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.editxtName)

        // With chips present, the flexbox gets vertical padding and the text field shrinks to its
        // content. With none, the field keeps at least button height so the empty row does not
        // collapse.
        if (allChips.isNotEmpty()) {
            layoutUsers.setPadding(resources.getDimension(R.dimen.margin_padding_default).toInt(),
                resources.getDimension(R.dimen.margin_padding_medium).toInt(),
                resources.getDimension(R.dimen.margin_padding_default).toInt(),
                resources.getDimension(R.dimen.margin_padding_tiny).toInt())
            editxtName.setPadding(0, 0, 0, 16)
            editxtName.minHeight = 0
        } else {
            layoutUsers.setPadding(resources.getDimension(R.dimen.margin_padding_default).toInt(),
                0,
                resources.getDimension(R.dimen.margin_padding_default).toInt(),
                0)
            editxtName.minHeight = resources.getDimension(R.dimen.button_height).toInt()
            editxtName.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * getCount, getItem, getItemId and getView all read filteredUsers rather than the base
     * adapter's list, so the filter below decides what the drop-down shows.
     */
    class UserSuggestionAdapter(context: Context, private val itemLayoutRes: Int, private val allUsers: List<DeliveryUser>, private val listener: DeliveryUserListener) : ArrayAdapter<DeliveryUser>(context, itemLayoutRes, allUsers) {
        /**
         * Starts as the same list object as allUsers. publishResults replaces it with each filter
         * result.
         */
        private var filteredUsers = allUsers as MutableList<DeliveryUser>
        override fun getItem(position: Int): DeliveryUser? {
            return filteredUsers[position]
        }

        override fun getCount(): Int {
            return filteredUsers.size
        }

        override fun getFilter(): Filter {
            return object : Filter() {
                override fun convertResultToString(resultValue: Any?): CharSequence {
                    return (resultValue as DeliveryUser).displayName.toString()
                }

                /**
                 * Matching ignores case and finds the query anywhere in the name: the query "AN"
                 * lowercases to "an" and matches any displayName containing it. A null or empty
                 * query returns all users, and users with a null displayName never match a
                 * non-empty query.
                 */
                override fun performFiltering(constraint: CharSequence?): FilterResults {
                    val queryString = constraint?.toString()?.lowercase(Locale.getDefault())
                    val results = FilterResults()
                    if (queryString.isNullOrEmpty()) {
                        results.values = allUsers
                    } else {
                        results.values = allUsers.filter {
                            it.displayName?.lowercase(Locale.getDefault())?.contains(queryString) == true
                        }
                    }
                    return results
                }

                override fun publishResults(constraint: CharSequence?, filterResults: FilterResults) {
                    filteredUsers = filterResults.values as MutableList<DeliveryUser>
                    notifyDataSetChanged()
                }
            }
        }

        override fun getItemId(position: Int): Long {
            return filteredUsers[position].userId
        }

        @SuppressLint("ViewHolder")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Inflates a new row for every position and ignores convertView, which is why the
            // ViewHolder lint warning is suppressed.
            val view = LayoutInflater.from(context).inflate(itemLayoutRes, parent, false)
            view.findViewById<AppCompatTextView>(R.id.username).text = filteredUsers[position].displayName
            // The row's own click listener reports the user at this position straight to the
            // listener. onDeliveryUserSelected then clears the typed text itself.
            view.setOnClickListener { listener.onDeliveryUserSelected(filteredUsers[position]) }
            return view
        }

    }

    override fun onStart() {
        super.onStart()

        this.setBackNavigation(true)
    }

    override fun onStop() {
        mainActivity.hideSoftKeyboard()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each emission of dataLoading rebuilds the suggestions, leaving out the current
        // selection. This fills the drop-down once delivery users arrive.
        viewModel.dataLoading?.observe(viewLifecycleOwner, Observer {
            refreshSuggestions(selectedUsers)
        })
        // Delivery users are requested only when the view model has no shared users yet.
        if (viewModel.getSharedUsers().isNullOrEmpty()) {
            viewModel.loadDeliveryUsers(true)
        }
        val sharedUsers = viewModel.loadSharedUsers()
        selectedUsers.addAll(sharedUsers)
        requireView().findViewById<Button>(R.id.buttonDone).setOnClickListener {
            // Shared users are added again before de-duplicating. distinctBy keeps the first entry
            // for each userId, so shared [A] plus picked [B] gives [A, B, A, B?] only as input and
            // [A, B] as output.
            selectedUsers.addAll(viewModel.loadSharedUsers())
            val users = selectedUsers.distinctBy { it.userId }
            viewModel.setShareUsers(users)
            mainActivity.onBackPressed()
        }
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.editxtName).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mainActivity.hideSoftKeyboard()
                requireView().findViewById<Button>(R.id.buttonDone).performClick()
                true
            } else {
                false
            }
        }

        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.editxtName).apply {
            requestFocus()
            mainActivity.showSoftKeyboard()
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onDeliveryUserSelected(deliveryUser: DeliveryUser) {
        val editorUser = requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.editxtName)
        // The typed query is cleared. The hint is removed because a chip is about to be added.
        editorUser.setText(null as String?)
        editorUser.hint = null
        deliveryUser.isNew = true
        addUser(deliveryUser)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
