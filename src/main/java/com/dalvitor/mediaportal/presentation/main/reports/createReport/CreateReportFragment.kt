/*
 * Runs a two-step report wizard in a ViewPager: page 0 takes the report name and page 1 the
 * template, and a Next/Create button and a Cancel/Back label move between them. The
 * activity-scoped ReportsViewModel holds the draft and the results. Its LiveData observers enable
 * or disable Next and navigate away when creation succeeds or the UI state asks to dismiss. Page
 * fragments are held in the ReportPage enum and replaced with fresh instances in getPages and
 * onDestroy. In onViewCreated the adapter must be set up before any click handler reads its count.
 */
package com.dalvitor.mediaportal.presentation.main.reports.createReport

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.FragmentPagerAdapter
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import app.base.BaseFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.customUI.ViewPagerIndicator
import com.dalvitor.mediaportal.domain.models.NewReport
import reportcreation.CreateReportNameFragment
import reportcreation.CreateReportTemplateFragment
import reportcreation.ReportCreateState
import app.newsfeed.adapter.ReportsViewModel
import unnamed.setOnThrottledClickListener
import app.util.hideSoftKeyboard
import app.util.makeGone
import app.util.makeVisible
import app.util.setMargins

class CreateReportFragment : BaseFragment() {

    override val layoutId: Int = R.layout.fragment_create_report

    /**
     * Scoped to the activity, so this instance outlives the fragment and keeps its LiveData values
     * between visits; onCreate resets the draft and the create result for that reason.
     */
    private val viewModel: ReportsViewModel by activityViewModels { viewModelFactory }

    /**
     * The cast runs on first access and throws if the host activity is not an AppCompatActivity.
     */
    private val appCompatActivity: AppCompatActivity by lazy { activity as AppCompatActivity }
    /**
     * Assigned in setupViewPager; the Next handler reads its count, so it must not be clicked
     * before the view is set up.
     */
    lateinit var createReportVpAdapter: ReportPagerAdapter

    /**
     * One listener object per fragment, added to the pager each time the view is created.
     */
    private val pageChangeListener =
        object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {
            }

            @SuppressLint("ClickableViewAccessibility")
            override fun onPageSelected(position: Int) {
                // True only when a draft exists and its title is empty; a null draft counts as
                // valid.
                val isTitleInvalid =
                    if (viewModel.reportDraft.value != null && viewModel.reportDraft.value?.reportTitle?.isEmpty() == true) {
                        true
                    } else {
                        false
                    }
                // This disables Next only on the template page with an empty title. On the name
                // page it first enables Next, and the block below then sets the final state from
                // the title.
                updateNextButton(!(isTitleInvalid && position == 1))

                requireView().findViewById<TextView>(R.id.titleLeftTxt).text =
                    if (position == 0) requireContext().getString(R.string.cancel)
                    else requireContext().getString(R.string.back)
                requireView().findViewById<TextView>(R.id.buttonNext).text =
                    if (position == ReportPage.REPORT_TEMPLATE.position) requireContext().getString(R.string.create)
                    else requireContext().getString(R.string.next)
                if (position == ReportPage.REPORT_TEMPLATE.position) {
                    mainActivity.hideSoftKeyboard()
                } else if (position == ReportPage.REPORT_NAME.position) {
                    viewModel.reportDraft.value?.let {
                        updateNextButton(it.reportTitle.isNotEmpty())
                        // With an empty title the pager consumes every touch, and once a title
                        // exists the listener is removed so swiping works again.
                        if (it.reportTitle.isEmpty()) {
                            // consume all touches so the pager cannot be swiped without a title
                            requireView().findViewById<ViewPager>(R.id.vp_pages)
                                .setOnTouchListener { v, event ->
                                    onTouchAllowed(view = v, event = event)
                                }
                        } else {
                            requireView().findViewById<ViewPager>(R.id.vp_pages)
                                .setOnTouchListener(null)
                        }
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            // Returning true marks the event as consumed, so the ViewPager never sees the swipe.
            private fun onTouchAllowed(view: View, event: MotionEvent): Boolean {
                return true
            }
        }

    /**
     * The enum constants live for the whole process, so fresh page fragments are put into them
     * each time the pages are built.
     */
    private fun getPages(): List<ReportPage> {
        val pages = mutableListOf<ReportPage>()
        ReportPage.REPORT_NAME.fragment = CreateReportNameFragment()
        ReportPage.REPORT_TEMPLATE.fragment = CreateReportTemplateFragment()

        pages.add(ReportPage.REPORT_NAME)
        pages.add(ReportPage.REPORT_TEMPLATE)
        return pages
    }

    private fun setProgressVisible(isVisible: Boolean) {
        val progressBar = requireView().findViewById<ProgressBar>(R.id.pbCreateReport)
        if (isVisible) {
            progressBar.makeVisible()
        } else {
            progressBar.makeGone()
        }
    }

    /**
     * Null or empty messages produce no toast.
     */
    private fun showMessage(userMessages: String?) {
        if (!userMessages.isNullOrEmpty()) {
            mainActivity.showToast(userMessages)
        }
    }

    /**
     * Sets the enabled flag, the text colour and an arrow icon together. The icon goes in the end
     * (right) compound slot despite the variable name.
     */
    @SuppressLint("UseCompatLoadLoadingForDrawables")
    private fun updateNextButton(isEnabled: Boolean) {
        requireView().findViewById<TextView>(R.id.buttonNext).isEnabled = isEnabled

        val drawableLeft: Drawable
        if (isEnabled) {
            requireView().findViewById<TextView>(R.id.buttonNext)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.blue_800_base))
            drawableLeft = resources.getDrawable(R.drawable.ic_keyboard_arrow_right_blue, null)
        } else {
            requireView().findViewById<TextView>(R.id.buttonNext)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.neutral_400))
            drawableLeft = resources.getDrawable(R.drawable.ic_keyboard_arrow_right_grey, null)
        }
        requireView().findViewById<TextView>(R.id.buttonNext)
            .setCompoundDrawablesWithIntrinsicBounds(null, null, drawableLeft, null)
    }

    /**
     * Only a true flag pops the back stack; false does nothing.
     */
    private fun popBackStack(create: Boolean) {
        if (create)
            findNavController().popBackStack()
    }

    /**
     * A false value from nameValidityState means the name passes. On the name page, Next is
     * enabled only when the value is false and the draft has a non-empty title. On any other page,
     * Next simply mirrors the negated value.
     */
    private fun observeReportTitle() {
        viewModel.nameValidityState.observe(viewLifecycleOwner) { isEnabled ->
            if (requireView().findViewById<ViewPager>(R.id.vp_pages).currentItem == ReportPage.REPORT_NAME.position) {
                val checkRequiredData =
                    viewModel.reportDraft.value?.reportTitle?.isNotEmpty() == true
                if (!isEnabled && checkRequiredData) {
                    this@CreateReportFragment.updateNextButton(true)
                } else {
                    this@CreateReportFragment.updateNextButton(false)
                }

            } else {
                this@CreateReportFragment.updateNextButton(!isEnabled)
            }
        }
    }

    /**
     * On page 0 it clears the progress trigger and disables Next, then moves forward. On page 1 it
     * disables Next and asks the view model to create the report. The pager cannot move further
     * because the last index is 1.
     */
    private fun setupNextButton() {
        requireView().findViewById<TextView>(R.id.buttonNext).setOnThrottledClickListener({
            when (requireView().findViewById<ViewPager>(R.id.vp_pages).currentItem) {
                ReportPage.REPORT_NAME.position -> {
                    // Writing false here makes the reportDataProgressState observer run again
                    // without clicking, so the programmatic click does not repeat.
                    viewModel.reportDataProgressState.value = false
                    updateNextButton(false)
                }
                ReportPage.REPORT_TEMPLATE.position -> {
                    this@CreateReportFragment.updateNextButton(false)

                    viewModel.onReportCreated()
                }
            }
            // With two pages, count - 1 is 1. From page 0 the pager advances to page 1, and on
            // page 1 nothing moves.
            if (requireView().findViewById<ViewPager>(R.id.vp_pages).currentItem < createReportVpAdapter.count - 1) {
                requireView().findViewById<ViewPager>(R.id.vp_pages).apply {
                    currentItem += 1
                    if (currentItem == ReportPage.REPORT_NAME.position) {
                        viewModel.reportDraft.value?.let { report ->
                            if (report.reportTitle.isNotEmpty()) {
                                updateNextButton(!viewModel.hasReportWithTitle(report.reportTitle))
                            }
                        }
                    }
                }
            }
        })
    }

    @SuppressLint("FragmentLiveDataObserve", "ClickableViewAccessibility")
    private fun observeViewModel() {
        observeCreateResult()
        observeReportTitle()

        // Observed with the view's lifecycle, so it is registered once per view.
        viewModel.reportDataProgressState.observe(viewLifecycleOwner) {
            // A true value with a titled draft clicks Next in code, which follows the same path as
            // a tap. The keyboard is hidden on every emission.
            if (it) {
                val checkRequiredData =
                    viewModel.reportDraft.value?.reportTitle?.isNotEmpty() == true
                if (checkRequiredData) {
                    requireView().findViewById<TextView>(R.id.buttonNext).performClick()
                }
            }
            mainActivity.hideSoftKeyboard()
        }
        // Each emission updates the spinner, an optional toast and an optional dismissal together.
        viewModel.createReportUiState.observe(viewLifecycleOwner) {
            setProgressVisible(it.isLoading)
            showMessage(it.userMessages)
            popBackStack(it.isToDismiss)
        }
    }

    /**
     * On page 0 the label leaves the wizard, and the index check after it stays false there. On
     * page 1 the pager steps back one page.
     */
    private fun setupBackButton() {
        requireView().findViewById<TextView>(R.id.titleLeftTxt).setOnClickListener {
            if (requireView().findViewById<ViewPager>(R.id.vp_pages).currentItem == ReportPage.REPORT_NAME.position) {
                findNavController().navigateUp()
            } else if (requireView().findViewById<ViewPager>(R.id.vp_pages).currentItem == ReportPage.REPORT_TEMPLATE.position) {
            }
            if (requireView().findViewById<ViewPager>(R.id.vp_pages).currentItem > 0)
                requireView().findViewById<ViewPager>(R.id.vp_pages)
                    .apply { currentItem = currentItem - 1 }
        }
    }

    /**
     * The Failure and Success branches act, and anything else is ignored, including the null that
     * onCreate sets. Success shows the report name in a toast and navigates up.
     */
    private fun observeCreateResult() = viewModel.createResult.observe(viewLifecycleOwner) {
        when (it) {
            is ReportCreateState.Failure -> {
                errorComponent.showError(it.exception)
            }
            is ReportCreateState.Success -> {
                mainActivity.showToast(
                    getString(
                        R.string.success_create_report,
                        it.reportName
                    )
                )
                findNavController().navigateUp()
            }
            else -> {
            }
        }
    }

    /**
     * The child fragment manager ties the page fragments to this fragment's lifecycle. The adapter
     * is attached before setPages, so notifyDataSetChanged reaches the pager.
     */
    private fun setupViewPager() {
        createReportVpAdapter = ReportPagerAdapter(childFragmentManager)
        requireView().findViewById<ViewPager>(R.id.vp_pages).adapter = createReportVpAdapter
        createReportVpAdapter.setPages(getPages())
        requireView().findViewById<ViewPager>(R.id.vp_pages)
            .addOnPageChangeListener(pageChangeListener)

        requireView().findViewById<ViewPagerIndicator>(R.id.vp_indicator).setupWithViewPager(
            requireView().findViewById<ViewPager>(
                R.id.vp_pages
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // LiveData sends its latest value to each new observer. Without these resets, a Success
        // left from an earlier visit would close the wizard at once and an old draft would
        // reappear.
        viewModel.reportDraft.value = NewReport()
        viewModel.createResult.value = null
        // The name check and the template step read these, from whichever screen opened this one.
        viewModel.loadReports()
        viewModel.loadReportTemplates()
    }

    /**
     * Hides the action bar and bottom navigation and removes the nav host padding so the wizard
     * fills the screen. None of this is restored here.
     */
    override fun onStart() {
        super.onStart()
        val actionBar = appCompatActivity.supportActionBar
        actionBar?.hide()
        val navView: BottomNavigationView = appCompatActivity.findViewById(R.id.bottom_nav)
        navView.makeGone()
        appCompatActivity.findViewById<FragmentContainerView>(R.id.nav_host_fragment)
            .setPadding(0, 0, 0, 0)
    }

    /**
     * Resets view-model state shared with other screens when the wizard leaves the foreground.
     */
    override fun onStop() {
        super.onStop()
        viewModel.setNewsFeedSelectionEnabled(false)
        viewModel.filterReportsByTitle(null)
    }

    /**
     * The static enum must not keep destroyed fragment instances, so it gets fresh ones for the
     * next visit.
     */
    override fun onDestroy() {
        super.onDestroy()
        ReportPage.REPORT_NAME.fragment = CreateReportNameFragment()
        ReportPage.REPORT_TEMPLATE.fragment = CreateReportTemplateFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        applyStatusBarInset()

        setupViewPager()
        setupBackButton()
        setupNextButton()
        // Next starts disabled on each new view until the title observers enable it.
        updateNextButton(isEnabled = false)
        observeViewModel()
    }

    override fun applyStatusBarInset() {
        // Looks up the platform status bar height dimen. A missing resource gives id 0, so the
        // height becomes 0 and no margin is applied.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight = when {
            resourceId > 0 -> resources.getDimensionPixelSize(resourceId)
            else -> 0
        }

        if (statusBarHeight > 0) {
            requireView().findViewById<View>(R.id.invisibleToolbar).setMargins(0, statusBarHeight, 0, 0)
        }
    }

    // only the current page fragment is resumed
    inner class ReportPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Used only for the page count. getItem reads the enum, so the list order must match each
         * page's position.
         */
        private val pages: MutableList<ReportPage> = mutableListOf()

        fun setPages(list: List<ReportPage>) {
            pages.clear()
            pages.addAll(list)
            notifyDataSetChanged()
        }

        override fun getCount(): Int = pages.size

        /**
         * FragmentPagerAdapter calls this only when no fragment for that position is already
         * attached in the fragment manager.
         */
        override fun getItem(position: Int): Fragment {
            return ReportPage.getFragmentForPosition(position = position)
        }
    }

    enum class ReportPage(val position: Int, var fragment: Fragment) {
        REPORT_NAME(position = 0, fragment = CreateReportNameFragment()),
        REPORT_TEMPLATE(position = 1, fragment = CreateReportTemplateFragment());

        companion object {
            fun getFragmentForPosition(position: Int): Fragment {
                // An unknown position falls back to the name page; for example, position 5 returns
                // the REPORT_NAME fragment.
                return (values().find { it.position == position } ?: REPORT_NAME).fragment
            }
        }
    }
}
