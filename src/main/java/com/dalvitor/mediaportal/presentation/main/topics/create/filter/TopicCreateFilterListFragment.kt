/*
 * Shows the filter categories of topic creation as a list and keeps each category's summary label
 * in step with the selections held in TopicViewModel. Both view models belong to the activity, so
 * selections made on other screens are read here. Each update method counts one kind of selection,
 * turns a non-zero count into a plural string or zero into an empty string, passes it to
 * TopicCreateViewModel and redraws the whole list. Labels are filled once when the view is created
 * and again when the matching LiveData emits true.
 */
package com.dalvitor.mediaportal.presentation.main.topics.create.filter

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.fragment.app.createViewModelLazy
import app.base.BaseFragment
import com.dalvitor.mediaportal.R
import app.topiccreate.FilterAdapter
import app.topiccreate.TopicCreateViewModel
import kotlinx.android.synthetic.main.fragment_topic_create_filters_list.*
import app.topics.TopicViewModel

class TopicCreateFilterListFragment : BaseFragment() {

    override val enabled: Boolean = true

    override val layoutId: Int = R.layout.fragment_topic_create_filters_list

    private val viewModel by createViewModelLazy(TopicViewModel::class,
            { requireActivity().viewModelStore }) { viewModelFactory }

    private val filterViewModel by createViewModelLazy(TopicCreateViewModel::class, {
        requireActivity().viewModelStore
    }) {
        viewModelFactory
    }
    /**
     * Lazy, so the adapter is built with filterViewModel only on first use, once the fragment is
     * attached.
     */
    private val adapter by lazy { FilterAdapter(filterViewModel) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loads the default filter rows once per fragment creation, before onViewCreated binds the
        // list.
        filterViewModel.loadDefaultItems()
    }

    override fun onResume() {
        super.onResume()

        // Resets the navigated flag each time this screen returns to the front.
        filterViewModel.setNavigated(false)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        filtersList.adapter = adapter


        filterViewModel.items.observe(viewLifecycleOwner) {
            // A null list is skipped; otherwise the whole list is redrawn because no changed
            // positions are known.
            if (it == null) return@observe
            adapter.notifyDataSetChanged()
        }

        viewModel.sourcesEnabled.observe(viewLifecycleOwner) {
            updateMediaTypeLabel(it)
        }

        // These LiveData are nullable, so when one is null no observer is registered and its label
        // is only set by the initial calls below.
        viewModel.createSuccess?.observe(viewLifecycleOwner) { itDismiss ->
            updateOutletsLabel(itDismiss)
        }

        viewModel.getSourceFilterEnabled()?.observe(viewLifecycleOwner) { itDismiss ->
            updateLocationsLabel(itDismiss)
        }

        // The emitted value is not used; any emission refreshes the contacts label.
        viewModel.contactsChanged?.observe(viewLifecycleOwner) { itDismiss ->
            updateContactsLabel(true)
        }

        viewModel.removeSuccess?.observe(viewLifecycleOwner) { itDismiss ->
            updateSentimentLabel(itDismiss)
        }

        // Fills every label once so they show before any LiveData emits.
        updateMediaTypeLabel(true)
        updateOutletsLabel(true)
        updateLocationsLabel(true)
        updateContactsLabel(true)
        updateSentimentLabel(true)

    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateMediaTypeLabel(it: Boolean) {
        // A false value leaves the current label as it is.
        if (!it) return

        val selectedSources = viewModel.selectedMediaTypes.size
        // Example: 3 selected media types give the selected_filters plural for 3, formatted with
        // 3; 0 gives an empty label.
        val label = if (selectedSources > 0) {
            resources.getQuantityString(R.plurals.selected_filters, selectedSources, selectedSources)
        } else ""

        filterViewModel.setMediaType(label)
        adapter.notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateOutletsLabel(it: Boolean) {
        if (!it) return

        val selectedSources = viewModel.selectedOutlets.size
        val label = if (selectedSources > 0) {
            resources.getQuantityString(R.plurals.selected_outlets, selectedSources, selectedSources)
        } else ""

        filterViewModel.setOutlet(label)
        adapter.notifyDataSetChanged()
    }


    @SuppressLint("NotifyDataSetChanged")
    private fun updateLocationsLabel(it: Boolean) {
        if (!it) return

        // The location count is taken from locations3.
        val selectedSources = viewModel.locations3.size
        val label = if (selectedSources > 0) {
            resources.getQuantityString(R.plurals.selected_location, selectedSources, selectedSources)
        } else ""

        filterViewModel.setLocation(label)
        adapter.notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateContactsLabel(it: Boolean) {
        if (!it) return

        val selectedSources = viewModel.selectedContacts.size
        // Falls back to the contacts already stored on the server when none are selected
        val newLabel = if (selectedSources > 0) {
            resources.getQuantityString(R.plurals.selected_contact, selectedSources, selectedSources)
        } else {
            // Example: no local selection and 2 contacts from collectContacts give the
            // selected_contact plural for 2; when both counts are 0 the label is empty.
            val selectedOnServer = viewModel.collectContacts().size
            if (selectedOnServer > 0) {
                resources.getQuantityString(R.plurals.selected_contact, selectedOnServer, selectedOnServer)
            } else ""
        }

        filterViewModel.setContact(newLabel)
        adapter.notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateSentimentLabel(it: Boolean) {
        if (!it) return

        // The sentiment count comes from getSelectedSentiments rather than from a property.
        val selectedSources = viewModel.getSelectedSentiments().size
        val label = if (selectedSources > 0) {
            resources.getQuantityString(R.plurals.selected_sentiment, selectedSources, selectedSources)
        } else ""

        filterViewModel.setSentiment(label)
        adapter.notifyDataSetChanged()
    }


}
