/*
 * Lets the user set whether the contacts filter of the shared topic notification settings includes
 * or excludes the chosen contacts, marks the active mode with a check icon and shows how many
 * contacts are selected. onViewCreated installs the click listeners before restoreContactsType,
 * which replays the stored mode by clicking the matching button, so the listeners must already
 * exist. Tapping the selected-contact row opens the contact selection screen.
 */
package com.dalvitor.mediaportal.presentation.settings.notification.filters

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import app.base.BaseFragment
import app.topics.TopicViewModel
import app.util.makeGone
import app.util.makeVisible
import com.dalvitor.mediaportal.R
import kotlinx.android.synthetic.main.fragment_topic_filter_contact.*

class TopicNotificationFiltersContactsFragment : BaseFragment() {
	private var checkIcon: Drawable? = null
	private val viewModel: TopicViewModel by activityViewModels { viewModelFactory }

	override val layoutId: Int get() = R.layout.fragment_topic_filter_contact

	private fun updateSelectedContactCount() {
		val contactsCount = viewModel.notificationSettings.filters.contacts.size
		selectedContact.findViewById<TextView>(R.id.subTitleTextView).text =
			if (contactsCount > 0) {
				// The plural form follows the count: 3 contacts passes 3 as both quantity and
				// format argument, while zero falls through to the none string.
				resources.getQuantityString(R.plurals.selected_contact, contactsCount, contactsCount)
			} else {
				getString(R.string.none)
			}
	}

	private fun updateContactButtons(
		selectedButton: TextView?
	) {
		// A null argument sets no check, so both buttons end up cleared.
		selectedButton?.setCompoundDrawablesWithIntrinsicBounds(null, null, checkIcon, null)
		val nonSelectedButton = listOf(
			includeTextView, excludeTextView,
		).filter { it != selectedButton }
		nonSelectedButton.forEach {
			it.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
		}
		selectedContact.findViewById<TextView>(R.id.subTitleTextView).makeVisible()
	}

	private fun setExcludeClickListener() {
		excludeTextView.setOnClickListener {
			// Written straight into the shared view model settings, which the filter list screen
			// compares against its snapshot on back press.
			viewModel.notificationSettings.filters.contactsType =
				TopicViewModel.FilterMode.EXCLUDE
			updateContactButtons(excludeTextView)
			showSelectedContact()
		}
	}

	private fun setIncludeClickListener() {
		includeTextView.setOnClickListener {
			viewModel.notificationSettings.filters.contactsType =
				TopicViewModel.FilterMode.INCLUDE
			updateContactButtons(includeTextView)
			showSelectedContact()
		}
	}

	private fun restoreContactsType() {
		// Loaded before the performClick calls below, because updateContactButtons draws this
		// icon.
		checkIcon = ResourcesCompat.getDrawable(
			resources,
			R.drawable.ic_check_blue_active,
			requireContext().theme
		)
		when (viewModel.notificationSettings.filters.contactsType) {
			TopicViewModel.FilterMode.INCLUDE -> {
				includeTextView.performClick()
			}
			TopicViewModel.FilterMode.EXCLUDE -> {
				excludeTextView.performClick()
			}
			else -> {
				// With no stored mode neither button is checked and the selected-contact row stays
				// hidden until a mode is picked.
				updateContactButtons(null)
				selectedContact.makeGone()
			}
		}
	}

	private fun setUpSelectedContact() {
		selectedContact.findViewById<TextView>(R.id.titleTextView).text = getString(R.string.selected_contact)
		selectedContact.findViewById<TextView>(R.id.subTitleTextView).text = getString(R.string.none)
		selectedContact.setOnClickListener {
			// loadingComplete becomes true only when no contacts are selected yet, set just before
			// navigating.
			viewModel.loadingComplete?.value =
				viewModel.notificationSettings.filters.contacts.isEmpty()
			findNavController().navigate(R.id.action_nav_topic_notification_filters_contacts_to_nav_topic_notification_selected_contacts)
		}
	}

	private fun showSelectedContact() {
		if (selectedContact.visibility != View.VISIBLE) {
			selectedContact.makeVisible()
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		viewModel.loadingComplete?.value = false
		setUpSelectedContact()
		updateSelectedContactCount()
		setIncludeClickListener()
		setExcludeClickListener()
		restoreContactsType()
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}
}
