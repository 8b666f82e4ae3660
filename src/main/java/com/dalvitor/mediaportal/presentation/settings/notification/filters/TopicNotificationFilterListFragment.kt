/*
 * Lists the notification filter categories for a topic, each with how many entries are chosen in
 * the activity-scoped TopicViewModel, and opens the matching filter screen when a row is tapped.
 * onCreate snapshots the settings, and each new view recomputes the counts and binds them to the
 * adapter. On back press the live settings are compared with the snapshot, submitted only if they
 * differ, and the screen is popped.
 */
package com.dalvitor.mediaportal.presentation.settings.notification.filters

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.BaseFragment
import app.notification.TopicFilterAdapter
import app.notification.TopicFiltersDirections
import app.topics.TopicViewModel
import app.util.NavigationHelper
import com.google.gson.Gson
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.TopicNotificationSettings
import kotlinx.android.synthetic.main.fragment_topic_notification_filter_list.*
import android.os.Bundle
import android.view.View

class TopicNotificationFilterListFragment : BaseFragment() {
	/**
	 * Scoped to the activity, so the filter screens opened from here edit the same
	 * notificationSettings this screen counts and compares.
	 */
	private val viewModel: TopicViewModel by activityViewModels { viewModelFactory }

	private val appCompatActivity by lazy { activity as AppCompatActivity }
	private lateinit var filterList: List<FilterType>
	private lateinit var notificationFilterListAdapter: TopicFilterAdapter
	private lateinit var topicNotificationSettingsBeforeValue: TopicNotificationSettings

	override val layoutId: Int get() {
		return R.layout.fragment_topic_notification_filter_list
	}

	/**
	 * count lives on the enum constant itself, so a value written by loadFilterCounts is seen
	 * wherever that constant is read, including in the adapter.
	 */
	enum class FilterType(val label: String, var count: Int = 0) {
		MEDIA_TYPE("Media Type"),
		OUTLET("Outlet"),
		CONTACT("Contact"),
		LOCATION("Location"),
		SENTIMENT("Sentiment")
	}

	/**
	 * Runs on each view creation, so returning from a filter screen shows fresh counts; two
	 * selected outlets, for example, give OUTLET a count of 2.
	 */
	private fun loadFilterCounts() {
		filterList = mutableListOf(
			FilterType.MEDIA_TYPE,
			FilterType.OUTLET,
			FilterType.CONTACT,
			FilterType.LOCATION,
			FilterType.SENTIMENT
		)
		val notificationFiltersModel = viewModel.notificationSettings.filters
		for (filter in filterList) {
			filter.count = when (filter) {
				FilterType.MEDIA_TYPE -> {
					notificationFiltersModel.mediaTypes.size
				}
				FilterType.OUTLET -> notificationFiltersModel.mediaOutlets.size
				FilterType.CONTACT -> notificationFiltersModel.contacts.size
				FilterType.LOCATION -> notificationFiltersModel.locations.size
				FilterType.SENTIMENT -> notificationFiltersModel.sentiments.size
			}
		}
		filterList.sorted()
	}

	private fun setUpRecyclerView() {
		// The adapter receives the same filterList that onItemSelected indexes, so a row position
		// maps directly to its FilterType.
		notificationFilterListAdapter = TopicFilterAdapter(filterList, itemSelectListener)
		recyclerView.adapter = notificationFilterListAdapter
		val dividerItemDecoration = DividerItemDecoration(
			context,
			LinearLayoutManager.VERTICAL
		)
		context?.let { ContextCompat.getDrawable(it, R.drawable.item_divider) }?.let {
			dividerItemDecoration.setDrawable(it)
		}
		recyclerView.addItemDecoration(dividerItemDecoration)
	}

	private val itemSelectListener = object : TopicFilterAdapter.OnItemSelectListener {
		override fun onItemSelected(position: Int) {
			val filter = filterList[position]
			when (filter) {
				FilterType.MEDIA_TYPE -> {
					NavigationHelper.navigate(
						findNavController(),
						directions = TopicFiltersDirections.toFilterMediaTypes()
					)
				}
				FilterType.OUTLET -> {
					NavigationHelper.navigate(
						findNavController(),
						directions = TopicFiltersDirections.toFilterMediaOutlets()
					)
				}
				FilterType.CONTACT -> {
					NavigationHelper.navigate(
						findNavController(),
						directions = TopicFiltersDirections.toFilterContacts()
					)
				}
				FilterType.LOCATION -> {
					NavigationHelper.navigate(
						findNavController(),
						directions = TopicFiltersDirections.toSelectedLocations()
					)
				}
				FilterType.SENTIMENT -> {
					NavigationHelper.navigate(
						findNavController(),
						directions = TopicFiltersDirections.toFilterSentiments()
					)
				}
			}
		}
	}

	private val backPressedCallback = object : OnBackPressedCallback(true) {
		override fun handleOnBackPressed() {
			// Disabled first so the popBackStack below, or a repeated press, is not routed back
			// into this callback.
			isEnabled = false
			// An unchanged visit submits nothing; any edit made here or on a child filter screen
			// triggers submitTopicAlert.
			if (topicNotificationSettingsBeforeValue != viewModel.notificationSettings) {
				viewModel.submitTopicAlert()
			}
			findNavController().popBackStack()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Deep copy of the current settings, compared on back press to detect changes
		val json = Gson().toJson(viewModel.notificationSettings)
		// Taken in onCreate because the fragment instance survives while child filter screens are
		// shown, so the snapshot keeps the state from first entry instead of being refreshed after
		// edits.
		topicNotificationSettingsBeforeValue =
			Gson().fromJson(json, TopicNotificationSettings::class.java)
	}

	override fun onStart() {
		super.onStart()
		appCompatActivity.supportActionBar?.hide()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		applyStatusBarInset()
		loadFilterCounts()
		setUpRecyclerView()
		// Bound to viewLifecycleOwner, so the callback is dropped with the view and added again
		// for each new view.
		requireActivity().onBackPressedDispatcher.addCallback(
			viewLifecycleOwner,
			backPressedCallback
		)
		// Sends the toolbar button through the dispatcher so it takes the same compare-and-submit
		// path as system back.
		toolbar.setNavigationOnClickListener {
			requireActivity().onBackPressed()
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}
}
