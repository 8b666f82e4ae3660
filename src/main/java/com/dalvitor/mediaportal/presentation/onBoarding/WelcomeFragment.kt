/*
 * Shows the onboarding welcome screen and decides where its start button leads. On each resume it
 * may switch the texts and image to a what's-new variant, then subscribes to start-button clicks
 * and to Dismissed events from the event bus, adding both subscriptions to pauseDisposables. A tap
 * either begins onboarding through the shared view model and navigation, or marks onboarding shown
 * and opens MainActivity.
 */
package com.dalvitor.mediaportal.presentation.onBoarding

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import app.base.BaseFragment
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.jakewharton.rxbinding3.view.clicks
import app.onboarding.OnBoardingDirections
import app.onboarding.OnBoardingEvent
import app.onboarding.OnBoardingViewModel
import app.domain.repository.UserSessionStore
import timber.log.Timber
import javax.inject.Inject

class WelcomeFragment(
    @LayoutRes private val layoutRes: Int = R.layout.fragment_welcome,
) : BaseFragment() {

    @Inject lateinit var storageRepository: UserSessionStore
    /**
     * Scoped to the host activity, so other fragments in that activity that request this view
     * model type get the same instance.
     */
    private val viewModel: OnBoardingViewModel by activityViewModels { viewModelFactory }

    /**
     * Returns the constructor argument, which defaults to fragment_welcome.
     */
    override val layoutId get() = layoutRes

    override fun onResume() {
        super.onResume()

        // Switch the screen to its "what's new" variant
        if (storageRepository.isTrialActive() && !storageRepository.isDarkModeEnabled()) {
            // For example, an active trial with dark mode off shows the variant, while an active
            // trial with dark mode on keeps the layout's own texts.
            requireView().findViewById<TextView>(R.id.tvTitle).text = getText(R.string.whats_new_title)
            requireView().findViewById<TextView>(R.id.tvSubtitle).text = getText(R.string.whats_new_subtitle)
            requireView().findViewById<Button>(R.id.btnStart).text = getText(R.string.got_it)
            requireView().findViewById<TextView>(R.id.tvWhatsNewLabel).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivOnBoarding).setImageResource(R.drawable.image_on_boarding_whats_new_topic)
        }

        // If the click stream errors, the error is logged with Timber::e and the stream ends.
        pauseDisposables.add(
            requireView().findViewById<Button>(R.id.btnStart).clicks()
                .subscribe(
                    {
                        // The when has no else branch, so when onboarding is complete and dark
                        // mode is enabled, a tap does nothing.
                        when {
                            // Onboarding not yet complete is checked first, so this step wins over
                            // the dark-mode branch.
                            storageRepository.isOnboardingComplete().not() -> {
                                // The view model is told first, then the nav graph moves to the
                                // onboarding destination.
                                viewModel.onGetStartedClicked()
                                findNavController().navigate(OnBoardingDirections.toOnBoarding())
                            }
                            storageRepository.isDarkModeEnabled().not() -> {
                                viewModel.markOnboardingShown()
                                navigateToMain()
                            }
                        }
                    },
                    Timber::e,
                )
        )


        pauseDisposables.add(
            eventBus.observeEvents(OnBoardingEvent.Dismissed::class.java)
                .subscribe {
                    // The safe call does nothing if the fragment is no longer attached to an
                    // activity.
                    activity?.finish()
                }
        )

    }

    /**
     * MainActivity is started before the current activity finishes, so Back does not return to
     * this screen.
     */
    private fun navigateToMain() {
        startActivity(Intent(activity, MainActivity::class.java))
        activity?.finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
