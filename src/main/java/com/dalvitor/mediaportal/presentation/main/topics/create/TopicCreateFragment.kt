/*
 * Runs a four-step topic creation wizard (type, name, visibility, filters) inside a ViewPager,
 * backed by a TopicViewModel scoped to the activity. onViewCreated builds the pager from
 * TopicStep, then wires the page listener, the next and previous buttons and the LiveData
 * observers. Page changes and LiveData updates both go through updateNextButton, which sets the
 * next button's enabled state and look. They also install or clear a touch listener that blocks
 * swiping. Tapping next runs the current step's action, may call createTopic, and then advances;
 * the outcome comes back through dismissEvent to handleCreateResult.
 */
package com.dalvitor.mediaportal.presentation.main.topics.create

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.CreateTopic
import app.base.BaseFragment
import app.topics.TopicViewModel
import app.topics.TopicViewModel.CreateTopicMode
import app.topic.create.TopicCreateFiltersFragment
import app.topics.steps.TopicCreateTypeFragment
import app.topic.create.TopicCreateVisibilityFragment
import app.feed.report.FeedReportViewModel
import app.util.Result
import app.util.hideSoftKeyboard
import app.util.makeGone
import app.util.setMargins
import app.util.createSimpleDialog
import app.util.showAlertDialog
import unnamed.setOnThrottledClickListener
import kotlinx.android.synthetic.main.fragment_topic_create.*

/**
 * Fragment for creating a new topic.
 */
class TopicCreateFragment : BaseFragment() {

    // Casts lazily on first use, which happens in onStart; a host that is not an AppCompatActivity
    // throws ClassCastException there.
    private val activityLazy by lazy {
        activity as AppCompatActivity
    }

    // Scoped to the activity, so every fragment in it that asks with the same factory gets this
    // same instance, including the step pages.
    private val topicViewModel: TopicViewModel by activityViewModels { viewModelFactory }
    private val filterViewModel: FeedReportViewModel by activityViewModels { viewModelFactory }

    override val layoutId: Int get() {
        return R.layout.fragment_topic_create
    }

    lateinit var pagerAdapter: TopicPagerAdapter

    // position is the page index used everywhere instead of raw numbers. fragment is a var so
    // createTopicSteps can swap in new instances, and because these are enum constants, the
    // instances are shared by every TopicCreateFragment.
    enum class TopicStep(val position: Int, var fragment: Fragment) {
        TOPIC_TYPE(0, TopicCreateTypeFragment()),
        TOPIC_NAME(1, TopicCreateName()),
        TOPIC_VISIBILITY(2, TopicCreateVisibilityFragment()),
        TOPIC_FILTERS(3,TopicCreateFiltersFragment());

        companion object {
            /**
             * An unknown position falls back to TOPIC_TYPE; for example, position 7 returns the
             * type page's fragment.
             */
            fun getFragmentForPosition(position: Int): Fragment {
                return (values().firstOrNull { it.position == position } ?: TOPIC_TYPE).fragment
            }
        }
    }

    // Gives each step a new fragment before listing it, so a rebuilt pager gets new instances
    // instead of ones left from when the enum was first loaded. List order must match each step's
    // position, and the list size (4) becomes the page count.
    private fun createTopicSteps(): List<TopicStep> {
        val steps = mutableListOf<TopicStep>()
        TopicStep.TOPIC_TYPE.fragment = TopicCreateTypeFragment()
        TopicStep.TOPIC_NAME.fragment = TopicCreateName()
        TopicStep.TOPIC_VISIBILITY.fragment = TopicCreateVisibilityFragment()
        TopicStep.TOPIC_FILTERS.fragment = TopicCreateFiltersFragment()


        steps.add(TopicStep.TOPIC_TYPE)
        steps.add(TopicStep.TOPIC_NAME)
        steps.add(TopicStep.TOPIC_VISIBILITY)

        steps.add(TopicStep.TOPIC_FILTERS)


        return steps
    }

    // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed and the others
    // are held at STARTED.
    inner class TopicPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        private val steps = mutableListOf<TopicStep>()

        /**
         * Sets the steps of the pager adapter and notifies the data set has changed.
         *
         * @param newSteps The new steps.
         */
        fun setSteps(newSteps: List<TopicStep>) {
            steps.clear()
            steps.addAll(newSteps)
            notifyDataSetChanged()
        }

        /**
         * The steps list sets only the page count; getItem ignores the list and looks the fragment
         * up by position in TopicStep.
         */
        override fun getCount(): Int = steps.size

        override fun getItem(position: Int): Fragment {
            return TopicStep.getFragmentForPosition(position)
        }
    }

    // Always sets isEnabled. The colour and right arrow change only while an activity is attached:
    // blue when enabled, grey when disabled.
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun updateNextButton(enabled: Boolean) {

        val nextButton = buttonNext
        nextButton.isEnabled = enabled
        activity?.let {
            if (enabled) {
                nextButton.setTextColor(ContextCompat.getColor(it, R.color.blue_800_base))
                nextButton.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    resources.getDrawable(R.drawable.ic_keyboard_arrow_right_blue, null),
                    null
                )
            }else{
                nextButton.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    resources.getDrawable(R.drawable.ic_keyboard_arrow_right_grey, null),
                    null
                )
                nextButton.setTextColor(ContextCompat.getColor(it, R.color.neutral_400))
            }
        }

    }


    private val pageChangeListener = object : ViewPager.OnPageChangeListener {

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onPageSelected(currentPosition: Int) {

            // On page 1, an empty name disables next. A null topic or null name gives false here,
            // which leaves the button enabled until the branches below run.
            val topicNameNotAvailable =
                if (currentPosition == 1) {
                    topicViewModel.createTopic.value?.topicName?.isEmpty() ?: false
                } else {
                    false
                }
            updateNextButton(!topicNameNotAvailable)

            // The first page shows cancel because onBackClicked leaves the screen from there
            // instead of stepping back.
            buttonPrevious.text =
                if (currentPosition == 0) context?.getString(R.string.cancel) else context?.getString(
                    R.string.back
                )

            // Shows "add" on the filters page, and on the visibility page in EMPTY mode, since
            // that page is then the last step.
            buttonNext.text =
                if (isAddStep(currentPosition)
                    || (currentPosition == TopicStep.TOPIC_FILTERS.position)
                ) {
                    context?.getString(R.string.add)
                } else context?.getString(R.string.next)

            val topic = topicViewModel.createTopic.value
            if (currentPosition == TopicStep.TOPIC_TYPE.position) {
                mainActivity.hideSoftKeyboard()
                updateNextButton(topic != null)
            } else if (currentPosition == TopicStep.TOPIC_NAME.position) {
                // Elvis binds tighter than the comparison: a name "ab" gives 2 > 0 and enables
                // next, while a null name gives 0 and disables it.
                val isNotTopicEmpty = topic != null && topic.topicName?.length ?: 0 > 0
                updateNextButton(isNotTopicEmpty)
                // A touch listener that returns true consumes every touch, so the pager cannot be
                // swiped. The buttons still change the page.
                if (topic != null && topic.topicName?.length ?: 0 == 0) {
                    // Block swiping while the topic has no name
                    createTopicViewPager.setOnTouchListener { v, event ->
                        event.let {
                            true
                        }
                    }
                } else {
                    createTopicViewPager.setOnTouchListener(null)
                }
            } else if (currentPosition == TopicStep.TOPIC_VISIBILITY.position) {
                mainActivity.hideSoftKeyboard()
                // If the name is empty or shareEnabled is true, jumps back to the name page.
                // Setting currentItem fires onPageSelected again, this time for the name step.
                if ((topic?.topicName?.isEmpty() == true)
                    || (topicViewModel.shareEnabled.value == true)
                    ){

                    createTopicViewPager.currentItem =
                        TopicStep.TOPIC_NAME.position
                    updateNextButton(false)

                } else {
                    updateNextButton(true)
                }
                // In EMPTY mode, swiping is blocked here so the filters page cannot be reached by
                // swiping past the last step.
                if (topicViewModel.createTopicOption.value == TopicViewModel.CreateTopicMode.EMPTY) {
                    createTopicViewPager.setOnTouchListener { v, event ->
                        event.let {
                          true
                        }
                    }
                }
                else {

                    createTopicViewPager.setOnTouchListener(null)
                }
            }
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    @SuppressLint("FragmentLiveDataObserve", "ClickableViewAccessibility")
    private fun observeViewModel() {
        // These observers are bound to the view's lifecycle, not the fragment's.
        topicViewModel.createTopic.observe(viewLifecycleOwner, { topic ->
            onTopicChanged(topic)
        })
        // Each value is passed to onNameStateChanged; the next-button handler writes false here
        // from the name page.
        topicViewModel.loadingState2.observe(viewLifecycleOwner, {
            onNameStateChanged(it)
        })
        topicViewModel.createTopicOption.observe(viewLifecycleOwner, {
            onFilterStateChanged(it)
        })
        topicViewModel.shareEnabled.observe(viewLifecycleOwner, {
            onSubmitStateChanged(it)
        })
    }

    // Acts only while the name page is shown. Next is enabled when the name is non-empty and
    // isTopicNameTaken returns false for it. Swiping is blocked while the name is empty.
    private fun onTopicChanged(topic: CreateTopic?) {
        if (topic != null) {
            val viewPager = createTopicViewPager
            if (viewPager.currentItem == TopicStep.TOPIC_NAME.position) {
                updateNextButton(
                    (topic.topicName?.length ?: 0) > 0 && !topicViewModel.isTopicNameTaken(
                        topic.topicName ?: ""
                    )
                )
                if (topic.topicName?.length ?: 0 == 0) {

                    viewPager.setOnTouchListener { v, event ->
                        event.let {
                            true
                        }
                    }
                } else {
                    viewPager.setOnTouchListener(null)
                }
            }

        }
    }

    // When the value is true and the name is non-empty, this clicks next for the user. When that
    // click handler runs on the name page, it writes false back, so the observer fires again
    // without clicking. The keyboard is hidden for every value.
    private fun onNameStateChanged(isTaken: Boolean?) {
        if (isTaken == true) {
            val topic = topicViewModel.createTopic.value

            val isNotEmpty = topic != null && topic.topicName?.length ?: 0 > 0
            if (isNotEmpty) {
                buttonNext.performClick()

            }
        }
        mainActivity.hideSoftKeyboard()
    }

    // In EMPTY mode, removes the fourth indicator child (index 3) so only three steps show; the
    // childCount check keeps repeat emissions from removing more. Any other mode links the
    // indicator to the pager again.
    private fun onFilterStateChanged(it: CreateTopicMode?) {
        if (it == CreateTopicMode.EMPTY) {
            val group = createTopicViewPagerIndicator
            if (group.childCount > 3) {
                val layout =  createTopicViewPagerIndicator
                    layout?.removeViewAt(3)

            }
        } else {

            createTopicViewPagerIndicator
                .setupWithViewPager(createTopicViewPager)
        }
    }

    // true disables next on any page. false enables it, except on the name page, where it also
    // needs a non-empty name.
    private fun onSubmitStateChanged(it: Boolean?) {
        val viewPager = createTopicViewPager
        if (viewPager.currentItem == TopicStep.TOPIC_NAME.position) {
            if (it != true) {
                val topic = topicViewModel.createTopic.value

                val isNotEmpty = topic != null && topic.topicName?.length ?: 0 > 0
                if (isNotEmpty) {
                    updateNextButton(true)
                } else {
                    updateNextButton(false)
                }
            } else {
                updateNextButton(false)
            }
        } else {

            updateNextButton(it != true)
        }
    }

    // True only on the visibility page when the mode is EMPTY, which is when that page submits
    // instead of advancing.
    private fun isAddStep(position: Int): Boolean {
        return position == TopicStep.TOPIC_VISIBILITY.position
                && topicViewModel.createTopicOption.value == CreateTopicMode.EMPTY
    }

    // The first page leaves the screen. Leaving the visibility page resets visibility to private
    // before stepping back one page.
    private fun onBackClicked(view: View) {
        val viewPager = createTopicViewPager
        val currentPosition = viewPager.currentItem
        if (currentPosition == TopicStep.TOPIC_TYPE.position) {
            findNavController().navigateUp()
            return
        }
        if (currentPosition == TopicStep.TOPIC_VISIBILITY.position) {
            topicViewModel.setPrivateVisibility()
        }
        if (viewPager.currentItem > 0) {
            viewPager.currentItem -= 1
        }
    }

    // A null value is ignored. Success reloads the topics, confirms, and leaves the screen. Failed
    // and Error show a dialog whose positive button calls createTopic again. FailedWithMessage
    // shows a plain dialog with no retry.
    private fun handleCreateResult(result: Result<Boolean>?) {
        if (result == null) return

        when (result) {
            is Result.Success -> {
                topicViewModel.loadTopics()
                mainActivity.showSuccessMessage(
                    getString(R.string.topic_created_successfully))
                findNavController().navigateUp()
            }
            is Result.Failed -> {
                requireContext().showAlertDialog(
                    result.message,
                    getString(R.string.unknown_error_message),
                    getString(R.string.try_again),
                    onPositiveClick = {

                        topicViewModel.createTopic()
                    }
                ).show()
            }
            is Result.Error -> {
                // Uses the network message only when the error text contains that string
                // resource's text; any other text gets the generic message.
                val description =
                    if (result.message.contains(getString(R.string.intercom_no_network_connection))) {
                        getString(R.string.no_network_message)
                    } else {
                        getString(R.string.unknown_error_message)
                    }
                requireContext().showAlertDialog(
                    result.message,
                    description,
                    getString(R.string.try_again),
                    onPositiveClick = {
                        topicViewModel.createTopic()
                    }
                ).show()
            }
            is Result.FailedWithMessage -> {
                requireContext().createSimpleDialog(result.message).show()
            }
        }
    }

    // Runs on every resume, including a return from the background, not only on first display.
    override fun onResume() {
        super.onResume()
        topicViewModel.loadNewTopic()
    }

    // Hides the action bar and bottom navigation and removes the nav host's padding so the wizard
    // fills the screen. Next starts out enabled.
    override fun onStart() {
        super.onStart()
        (activityLazy).supportActionBar?.hide()
        with(activityLazy) {
            findViewById<BottomNavigationView>(com.dalvitor.mediaportal.R.id.bottom_nav).makeGone()
            findViewById<FragmentContainerView>(com.dalvitor.mediaportal.R.id.nav_host_fragment)
                .setPadding(0, 0, 0, 0)
        }
        updateNextButton(true)
    }

    // Order matters: the adapter is attached before setSteps notifies it, and the indicator is
    // linked after the pager has pages.
    @Suppress("LongMethod")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        topicViewModel.trackTopicCreateScreen()
        applyStatusBarInset()

        // Initialize screen properties
        pagerAdapter = TopicPagerAdapter(childFragmentManager)
        val viewPager = createTopicViewPager
        viewPager.adapter = pagerAdapter
        pagerAdapter.setSteps(createTopicSteps())
        viewPager.addOnPageChangeListener(pageChangeListener)

        createTopicViewPagerIndicator
            .setupWithViewPager(viewPager)

        /* Next button click */
        val nextButton = buttonNext
        // Runs the current step's tracking or action, then advances one page unless this is the
        // last page or isAddStep holds. For example, in EMPTY mode on the visibility page, it
        // calls createTopic and stays on that page. On filters (position 3 = count - 1), it
        // submits without moving.
        nextButton.setOnThrottledClickListener({
            val currentPosition = viewPager.currentItem
            if (currentPosition == TopicStep.TOPIC_TYPE.position) {
                topicViewModel.trackCreateTypeTapped()
            } else if (currentPosition == TopicStep.TOPIC_NAME.position) {
                topicViewModel.trackEnterTopicName()
                // Setting false makes onNameStateChanged only hide the keyboard, with no automatic
                // click.
                topicViewModel.loadingState2.value = false
            } else if (currentPosition == TopicStep.TOPIC_VISIBILITY.position) {
                topicViewModel.trackVisibilityTapped()
                if (isAddStep(viewPager.currentItem)) {
                    topicViewModel.createTopic()
                }
            } else if (currentPosition == TopicStep.TOPIC_FILTERS.position) {
                // Disabled before submitting. It is enabled again only by a later page change or a
                // state observer.
                updateNextButton(false)
                topicViewModel.trackFiltersAdded()
                topicViewModel.createTopic()
            }
            if (viewPager.currentItem < pagerAdapter.count - 1) {
                if (!isAddStep(viewPager.currentItem)) {
                    viewPager.currentItem += 1
                    // After moving onto the name page with a non-null name, sets the filter flag.
                    // When the name is non-empty, it also sets next from isTopicNameTaken.
                    if (viewPager.currentItem == TopicStep.TOPIC_NAME.position
                    ) {
                        val topic = topicViewModel.createTopic.value
                        if (topic != null && topic.topicName != null) {
                            topicViewModel.setFilterApplied(true)
                            if (!(topic.topicName.isNullOrEmpty()))
                                updateNextButton(
                                    !topicViewModel.isTopicNameTaken(
                                        topic.topicName ?: ""
                                    )
                                )
                        }
                    }
                }
            }
        })

        buttonPrevious.setOnClickListener { view ->
            onBackClicked(view)
        }
        // The creation result arrives here after createTopic, whether it came from the next button
        // or a retry dialog.
        topicViewModel.dismissEvent.observe(viewLifecycleOwner, { result ->
            handleCreateResult(result)
        })
        observeViewModel()
    }
    // Looks up the platform status_bar_height dimension; when it is missing (id 0) or zero, the
    // toolbar's margins are left unchanged. Otherwise the toolbar is pushed down by that many
    // pixels.
    override fun applyStatusBarInset() {
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight = if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
        if (statusBarHeight > 0) {
            invisibleToolbar.setMargins(0, statusBarHeight, 0, 0)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()


    }
}
