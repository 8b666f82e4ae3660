/*
 * Runs a three-page onboarding pager (feed, share, notifications) and turns its buttons into
 * view-model calls. While resumed, it subscribes to Dismissed events and to Skip, Next and Got it
 * clicks, collecting each subscription in pauseDisposables. On view creation it installs the
 * adapter, the page listener and the indicator, and observes the view model's state. Selecting a
 * page swaps Next and Skip for Got it on the last page. A Completed event, or dismissing the
 * settings alert, starts MainActivity and finishes the host activity.
 */
package com.dalvitor.mediaportal.presentation.onBoarding

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.activityViewModels
import androidx.viewpager.widget.ViewPager
import app.base.BaseFragment
import app.onboarding.OnBoardingEvent
import app.onboarding.OnBoardingViewModel
import app.onboarding2.NotificationFragment
import app.onboarding2.OnboardingFeedFragment
import app.onboarding2.OnboardingShareFragment
import app.util.EventObserver
import app.util.setVisibleOrGone
import app.util.showNotificationAlert
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.jakewharton.rxbinding3.view.clicks
import kotlinx.android.synthetic.main.fragment_on_boarding.*
import kotlinx.android.synthetic.main.fragment_onboarding_notification.notificationSwitcher
import timber.log.Timber

class OnBoardingFragment : BaseFragment(), ViewPager.OnPageChangeListener {
    override val layoutId: Int = R.layout.fragment_on_boarding

    /**
     * Activity-scoped, so it is the same instance the hosting activity uses for screen tracking.
     */
    private val viewModel by activityViewModels<OnBoardingViewModel> { viewModelFactory }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked, so a cancelled result also enables notifications.
        if (requestCode == REQUEST_CODE_NOTIFICATIONS) {
            viewModel.enableNotifications()
        }
    }

    override fun onResume() {
        super.onResume()
        pauseDisposables.apply {
            // Steps the pager back one page, for example from 2 to 1, or finishes the activity
            // when already on page 0.
            add(eventBus.observeEvents(OnBoardingEvent.Dismissed::class.java).subscribe {
                goBack()
            })
            add(
                btnSkip.clicks()
                    .subscribe(
                        {
                            // Skip records which page was skipped. Page 2 hides this button, so it
                            // has no branch, and got-it handling runs after either case: onboarding
                            // ends with the system's notification state as the choice.
                            when (helloPager.currentItem) {
                                0 -> viewModel.onSkipOrganiseClicked()
                                1 -> viewModel.onSkipShareClicked()
                            }
                            viewModel.onGotItClicked()
                            viewModel.enableNotifications()
                        },
                        Timber::e
                    )
            )
            add(
                btnNext.clicks()
                    .subscribe(
                        { goToNextPage() },
                        Timber::e
                    )
            )
            add(
                btnGotIt.clicks()
                    .subscribe(
                        {
                            // notificationSwitcher comes from the notification page's layout. Got
                            // it is only visible on page 2, which is when that page's view is in
                            // this fragment's hierarchy.
                            viewModel.onGetStartedClicked()
                            viewModel.onNotificationToggled(notificationSwitcher.isChecked)
                        },
                        Timber::e
                    )
            )
        }
    }

    /**
     * The suppression allows observing with the fragment itself, rather than its view, as the
     * lifecycle owner.
     */
    @SuppressLint("FragmentLiveDataObserve")
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        helloPager.adapter = OnboardingPagerAdapter(childFragmentManager)
        helloPager.addOnPageChangeListener(this)
        pagerIndicator.setupWithViewPager(helloPager)
        viewModel.state.observe(this, EventObserver {
            when (it) {
                is OnBoardingEvent.Completed -> onComplete()
                is OnBoardingEvent.OpenSettings -> showNotificationAlert(dismissCallback = {
                    onComplete()
                }, positiveAction = {
                    viewModel.onDeviceSettingsClicked()
                })
                else -> {}
            }
        })
    }

    private fun goToNextPage() {
        // 2 is the last index of the three-page adapter, so Next never moves past the notification
        // page.
        if (helloPager.currentItem < 2) {
            helloPager.currentItem += 1
        }
    }

    private fun goBack() {
        if (helloPager.currentItem > 0) {
            helloPager.currentItem -= 1
        } else {
            activity?.finish()
        }
    }

    private fun onComplete() {
        // MainActivity is started before the onboarding activity finishes, so the user lands on
        // it.
        startActivity(Intent(activity, MainActivity::class.java))
        activity?.finish()
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(position: Int) {
        // Example: selecting page 2 hides Next and Skip and shows Got it, while selecting page 0
        // or 1 does the reverse.
        val isDone = position == 2
        btnNext.setVisibleOrGone(!isDone)
        btnSkip.setVisibleOrGone(!isDone)
        btnGotIt.setVisibleOrGone(isDone)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps off-screen pages below RESUMED, so only the
     * visible page is resumed.
     */
    private inner class OnboardingPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            // Position 0, and any position outside 1 and 2, yields the feed page.
            return when (position) {
                1 -> OnboardingShareFragment()
                2 -> NotificationFragment()
                else -> OnboardingFeedFragment()
            }
        }

        /**
         * This count of 3 must match the last index 2 used in goToNextPage and onPageSelected.
         */
        override fun getCount(): Int = 3
    }

    companion object {
        // Request code whose result turns notifications on
        private const val REQUEST_CODE_NOTIFICATIONS = 173
    }
}
