/*
 * Lets the user choose whether a topic's contact filter includes or excludes contacts, and shows
 * how many contacts are selected. The state lives in a TopicViewModel scoped to the activity, so
 * other screens share it. On view creation the fragment observes contact changes, resets the
 * loading flag and sets up the row labels and click handlers. It then replays the stored mode as a
 * click, so the same handlers mark the option. Tapping the row sets the loading flag and navigates
 * to the contact list.
 */
package com.dalvitor.mediaportal.presentation.main.topics.create.filter.contact

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.createViewModelLazy
import androidx.navigation.fragment.findNavController
import app.base.BaseFragment
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.R.id as NavigationIds
import app.util.makeGone
import app.util.makeVisible
import app.topics.TopicViewModel

class TopicFilterContactFragment : BaseFragment() {

    override val layoutId: Int = R.layout.fragment_topic_filter_contact

    // Shared with the activity; the base fragment supplies the factory.
    private val viewModel: TopicViewModel by createViewModelLazy(
        TopicViewModel::class,
        ActivityViewModelStoreGetter(this),
        { viewModelFactory }
    )

    private var isFilterActive = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Nothing is observed when contactsChanged is null. Each emission recounts the selection,
        // and observation stops with the view lifecycle.
        viewModel.contactsChanged?.observe(viewLifecycleOwner) {
            refreshSelectedCount(it)
        }

        // Reset to false each time the view is built; onSelectedContactClicked sets it again just
        // before navigating.
        viewModel.loadingComplete?.value = false

        val selectedLabel = requireView().findViewById<View>(R.id.selectedContact)

        selectedLabel.findViewById<TextView>(R.id.titleTextView).text =
            getString(R.string.selected_contact)

        selectedLabel.findViewById<TextView>(R.id.subTitleTextView)
            .text = getString(R.string.none)

        requireView().findViewById<TextView>(R.id.includeTextView)
            .setOnClickListener(::onIncludeClicked)

        requireView().findViewById<TextView>(R.id.excludeTextView)
            .setOnClickListener(::onExcludeClicked)

        selectedLabel.setOnClickListener(::onSelectedContactClicked)

        // A performed click runs the same handler as a user tap, so the check mark and row
        // visibility match. With no stored mode, both options are unchecked and the row is hidden.
        val selectedType = viewModel.contactType
        if (selectedType == TopicViewModel.FilterMode.INCLUDE)
            requireView().findViewById<TextView>(R.id.includeTextView).performClick()
        else if (selectedType == TopicViewModel.FilterMode.EXCLUDE)
            requireView().findViewById<TextView>(R.id.excludeTextView).performClick()
        else {
            selectFilterOption(null)
            requireView().findViewById<View>(R.id.selectedContact).makeGone()
        }
    }

    /**
     * Reads selectedContacts first and falls back to collectContacts() only when that is empty; if
     * both are empty it shows the "none" text. For example, 3 selected contacts show the plural
     * for 3 whatever collectContacts returns.
     */
    private fun refreshSelectedCount(hasSelected: Boolean) {
        val selectedContacts = viewModel.selectedContacts
        if (selectedContacts.isNotEmpty())
            requireView().findViewById<View>(R.id.selectedContact).findViewById<TextView>(R.id.subTitleTextView)
                .text =
                resources.getQuantityString(
                    R.plurals.selected_contact,
                    selectedContacts.size,
                    selectedContacts.size
                )
        else {
            val isInvalidTopic = viewModel.collectContacts()
            if (isInvalidTopic.isNotEmpty())
                requireView().findViewById<View>(R.id.selectedContact)
                    .findViewById<TextView>(R.id.subTitleTextView)
                    .text =
                    resources.getQuantityString(
                        R.plurals.selected_contact,
                        isInvalidTopic.size,
                        isInvalidTopic.size
                    )
            else
                requireView().findViewById<View>(R.id.selectedContact)
                    .findViewById<TextView>(R.id.subTitleTextView)
                    .text = getString(R.string.none)
        }
    }

    /**
     * The mode is stored in the shared view model first, so onViewCreated can replay it after the
     * user returns to this screen.
     */
    private fun onIncludeClicked(view: View) {
        viewModel.contactType = TopicViewModel.FilterMode.INCLUDE
        selectFilterOption(view as TextView)
        requireView().findViewById<View>(R.id.selectedContact).makeVisible()
    }

    private fun onExcludeClicked(view: View) {
        viewModel.contactType = TopicViewModel.FilterMode.EXCLUDE
        selectFilterOption(view as TextView)
        requireView().findViewById<View>(R.id.selectedContact).makeVisible()
    }

    private fun onSelectedContactClicked(view: View) {
        // True only when collectContacts() returns nothing, and set before the navigation happens.
        viewModel.loadingComplete?.value = viewModel.collectContacts().isEmpty()
        findNavController().navigate(NavigationIds.action_nav_topic_create_screen_to_nav_topic_create_contact_list)
    }

    /**
     * Puts the check drawable at the end of the given option and clears every other option's
     * drawables; passing null clears both.
     */
    private fun selectFilterOption(view: TextView?) {
        val drawable = ResourcesCompat.getDrawable(
            resources,
            R.drawable.ic_check_blue_active,
            requireContext().theme
        )
        view?.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)

        listOf<TextView>(
            requireView().findViewById<View>(R.id.includeTextView) as TextView,
            requireView().findViewById(R.id.excludeTextView)
        ).filter { it != view }.forEach { textView ->
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
        // Made visible in every case, including when no option is selected.
        requireView().findViewById<View>(R.id.selectedContact).findViewById<TextView>(R.id.subTitleTextView)
            .makeVisible()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
