/*
 * Shows the settings screen. It wires each row to an action, mirrors the sign-out and account
 * state from SettingsViewModel into the views, and persists the feed-image switch through
 * UserSessionStore. onViewCreated registers the LiveData observers and sets the initial view
 * values. onResume then subscribes RxBinding click and toggle streams into stopDisposables, so
 * most row handling is set up again each time the fragment resumes. All row handlers share the
 * isNavigating flag: the first one that launches something sets it, later taps do nothing, and
 * onResume clears it when the user returns.
 */
package com.dalvitor.mediaportal.presentation.settings

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController

import app.base.BaseFragment
import app.domain.repository.UserSessionStore
import app.settings.ContactResult
import app.settings.SettingsAccountState
import app.settings.SettingsViewModel
import app.topics.TopicViewModel
import app.util.EventObserver
import app.util.applyScrollElevation
import app.util.getAppVersion
import app.util.showConfirmDialog

import com.google.android.material.switchmaterial.SwitchMaterial
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.customUI.StatedAppBarLayout
import com.dalvitor.mediaportal.presentation.base.webview.WebViewActivity
import com.dalvitor.mediaportal.presentation.login.LoginActivity
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.checkedChanges

import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.identity.Registration

import notifications.NotificationChecker

import javax.inject.Inject

import timber.log.Timber

class SettingsFragment : BaseFragment() {
    // Set once a row starts an action so further taps are ignored until the next onResume.
    private var isNavigating: Boolean = false
    /**
     * Scoped to this fragment, while userViewModel is taken from the host activity and shared with
     * that activity's other fragments.
     */
    private val settingsViewModel: SettingsViewModel by viewModels { viewModelFactory }
    private val userViewModel: TopicViewModel by activityViewModels { viewModelFactory }

    override val layoutId: Int get() = R.layout.fragment_settings

    override val enabled: Boolean
        get() = true

    private var isPremiumUser = false

    @Inject
    lateinit var pushNotification: NotificationChecker

    @Inject
    lateinit var storageRepository: UserSessionStore


    /**
     * Handles the result for request code 173. It opens the notification settings screen only when
     * notifications are now enabled, and only if no other row action has already set isNavigating.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 173 && pushNotification.areNotificationsEnabled()) {
            navigateToNotificationSettings()
            isNavigating = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every creation of the fragment; when the shared user list is null or empty, the
        // activity-scoped view model applies its default flag.
        if (userViewModel.getSharedUsers().isNullOrEmpty()) {
            userViewModel.applyFlagDefault()
        }
    }

    override fun onResume() {
        super.onResume()
        settingsViewModel.trackScreenView()
        isNavigating = false
        // Subscriptions are rebuilt on each resume and collected in stopDisposables. Every error
        // handler only logs through Timber, so a stream error ends that row's handling without a
        // crash.
        stopDisposables.run {
            requireView().findViewById<Button>(R.id.btnLogout).clicks()
                    .subscribe(
                            {
                                // Sign-out asks for confirmation first. Only the positive button
                                // calls logout, and progress then comes back through
                                // settingsViewModel.state to handleSignOutState.
                                requireActivity().showConfirmDialog(
                                    title = null,
                                    message = getString(R.string.sign_out_message),
                                    positiveText = getString(R.string.sign_out),
                                    negativeText = getString(R.string.intercom_cancel),
                                    positiveAction = { settingsViewModel.logout() })
                            },
                            { Timber.d(it) })
                    .apply(::add)
            // checkedChanges emits the switch's current value on subscribe. Because onViewCreated
            // already set the switch from isFirstLaunch, that first value matches storage and is
            // skipped, so only real user changes are tracked and written. Example: stored true,
            // user turns it off, false != true, so tracking and setFirstLaunch(false) each run
            // once.
            requireView().findViewById<SwitchMaterial>(R.id.newsFeedImageToggle).checkedChanges()
                    .subscribe(
                            { isChecked ->
                                if (isChecked != storageRepository.isFirstLaunch()) {
                                    settingsViewModel.trackImagesInFeedViewToggle(isChecked)
                                    storageRepository.setFirstLaunch(isChecked)
                                }
                            },
                            { Timber.d(it) })
                    .apply(::add)
            requireView().findViewById<View>(R.id.resources_tutorial)
                    .clicks()
                    .subscribe(
                            { showAppArticle() },
                            { Timber.d(it) })
                    .apply(::add)
            requireView().findViewById<ConstraintLayout>(R.id.sendAppFeedBack)
                    .clicks()
                    .subscribe(
                            { navigateToFeedback() },
                            { Timber.d(it) })
                    .apply(::add)

            requireView().findViewById<ConstraintLayout>(R.id.rateUs)
                    .clicks()
                    .subscribe(
                            { rateApp() },
                            { Timber.d(it) })
                    .apply(::add)

            requireView().findViewById<View>(R.id.supportLiveChat)
                    .clicks()
                    .subscribe(
                            { startLiveChat() },
                            { Timber.d(it) })
                    .apply(::add)

            requireView().findViewById<View>(R.id.afr_setting_include)
                    .clicks()
                    .subscribe(
                            { navigateToSubscriptions() },
                            { Timber.d(it) })
                    .apply(::add)

            requireView().findViewById<View>(R.id.icPushNotificationsRow)
                    .clicks()
                    .subscribe(
                            { navigateToPushNotifications() },
                            { Timber.d(it) })
                    .apply(::add)

            requireView().findViewById<View>(R.id.icEmailNotificationsRow)
                    .clicks()
                    .subscribe(
                            { navigateToEmailNotifications() },
                            { Timber.d(it) })
                    .apply(::add)
        }
    }

    @SuppressLint("FragmentLiveDataObserve")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().findViewById<StatedAppBarLayout>(R.id.appBarLayout)
            .applyScrollElevation(requireActivity().findViewById<NestedScrollView>(R.id.nested_scroll_view),
                resources.getDimension(R.dimen.app_bar_elevation))
        // Observers are tied to the view's lifecycle, so they are removed when the view is
        // destroyed and a rebuilt view does not add a second set.
        settingsViewModel.state.observe(viewLifecycleOwner) { handleSignOutState(it) }
        settingsViewModel.accountState.observe(viewLifecycleOwner) { bindProfile(it) }
        settingsViewModel.error.observe(viewLifecycleOwner, EventObserver { errorComponent.showError(it) })
        settingsViewModel.bindEvents()
        // Set before onResume subscribes, so the toggle stream's initial emission equals the
        // stored value.
        requireView().findViewById<SwitchMaterial>(R.id.newsFeedImageToggle)
            .setChecked(storageRepository.isFirstLaunch())
        requireView().findViewById<TextView>(R.id.app_version).text = getAppVersion()
        // The phone and email rows get plain listeners once per view here, rather than Rx streams
        // rebuilt on each resume.
        requireView().findViewById<RelativeLayout>(R.id.lay_call).setOnClickListener { callSupport(it) }
        requireView().findViewById<RelativeLayout>(R.id.lay_email).run {
            setOnClickListener { sendSupportEmail(this, it) }
        }

    }


    /**
     * A loading state shows the loader with the signing-out text. A failure dismisses the loader
     * and shows the exception. CancelledResult dismisses the loader and leaves for the login
     * screen.
     */
    private fun handleSignOutState(result: ContactResult) {
        when (result) {
            is ContactResult.CancelledResult -> {
                loaderComponent.dismiss()
                navigateToLogin()
            }
            is ContactResult.FailureResult -> {
                loaderComponent.dismiss()
                errorComponent.showError(result.exception)
            }
            is ContactResult.LoadingResult -> {
                loaderComponent.show(R.string.signing_out)
            }
        }
    }


    /**
     * Opens the dialer with the displayed number prefilled; ACTION_DIAL does not place the call,
     * so no call permission is needed. The number is whatever bindProfile last wrote into
     * contact_team_number.
     */
    private fun callSupport(view: View) {
        if (!isNavigating) {
            val call = Intent(Intent.ACTION_DIAL)
            call.data = Uri.parse("tel:" + requireView().findViewById<TextView>(R.id.contact_team_number).text.toString())
            settingsViewModel.trackContactTeamNumberTap()
            startActivity(call)
        }
        isNavigating = true
    }

    /**
     * ACTION_SENDTO with a bare mailto: URI limits the chooser to apps that handle email. The
     * recipient comes from the contact_team_email text filled by bindProfile, and the subject and
     * chooser title come from string resources.
     */
    private fun sendSupportEmail(layout: RelativeLayout, view: View) {
        if (!isNavigating) {
            val to =
                    requireView().findViewById<TextView>(R.id.contact_team_email).text.toString()
            val subject = layout.resources.getString(R.string.email_subject)
            val email = Intent(Intent.ACTION_SENDTO)
            email.data = Uri.parse("mailto:")
            email.putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
            email.putExtra(Intent.EXTRA_SUBJECT, subject)
            email.putExtra(Intent.EXTRA_TEXT, " ")
            settingsViewModel.trackContactTeamEmailTap()
            startActivity(Intent.createChooser(email, layout.resources.getString(R.string.email_select_dialog)))
            isNavigating = true
        }
    }

    /**
     * Opens the help article inside WebViewActivity, passing the title and URL as named string
     * extras.
     */
    private fun showAppArticle() {
        if (!isNavigating) {
            settingsViewModel.trackLearnSiteTap()
            Intent(mainActivity, WebViewActivity::class.java).run {
                putExtra("com.dalvitor.webview.title", "Brightline App")
                putExtra("com.dalvitor.webview.url", "https://help.brightline.example/learn/s/article/Brightline-App")
                requireContext().startActivity(this)
            }
            isNavigating = true
        }
    }

    /**
     * Each navigate helper uses the same guard: it acts only when isNavigating is false, then sets
     * the flag so a second tap before the next onResume cannot push the destination twice.
     */
    private fun navigateToEmailNotifications() {
        if (!isNavigating) {
            findNavController().navigate(R.id.navigateToEmailNotificationsFragment)
            isNavigating = true
        }
    }

    private fun navigateToFeedback() {
        if (!isNavigating) {
            findNavController().navigate(R.id.navigateToFeedback)
            isNavigating = true
        }
    }

    /**
     * Registers the stored user's ID with Intercom and opens its messenger. With no stored profile
     * nothing opens, yet isNavigating is still set, so further row taps wait for the next
     * onResume.
     */
    private fun startLiveChat() {
        if (!isNavigating) {
            storageRepository.getUserProfile()?.let {
                Registration.create().withUserId(it.userID)
                        .let { registration ->
                            Intercom.client().registerIdentifiedUser(registration)
                            Intercom.client().displayMessenger()
                        }
            }
            isNavigating = true
        }
    }

    private fun navigateToLogin() {
        Intent(context, LoginActivity::class.java).run {
            // CLEAR_TASK together with NEW_TASK starts login as the root of a fresh task, removing
            // this activity and its back stack so Back cannot return to settings after sign-out.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(this)
        }
    }

    /**
     * Reached only from onActivityResult, not from a row click.
     */
    private fun navigateToNotificationSettings() {
        if (!isNavigating) {
            findNavController().navigate(R.id.navigateToNotificationSetting)
            isNavigating = true
        }
    }

    private fun rateApp() {
        if (!isNavigating) {
            settingsViewModel.trackRateAppTap()
            try {
                requireContext().startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse(String.format("%s?id=%s", "market://details", "com.dalvitor.mediaportal"))))
            } catch (anfe: Exception) {
                requireContext().startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse(String.format("%s?id=%s", "https://play.google.com/store/apps/details", "com.dalvitor.mediaportal"))))
            }
            isNavigating = true
        }
    }

    private fun navigateToPushNotifications() {
        if (!isNavigating) {
            findNavController().navigate(R.id.navigateToPushNotificationsFragment)
            isNavigating = true
        }
    }

    private fun navigateToSubscriptions() {
        if (!isNavigating) {
            settingsViewModel.trackSubscriptionsTap()
            findNavController().navigate(R.id.navigateToSubscriptions)
            isNavigating = true
        }
    }

    /**
     * Copies the display name, phone and email from the account state into the contact rows that
     * callSupport and sendSupportEmail later read. It also makes the afr_setting heading and red
     * alert views visible on every update.
     */
    private fun bindProfile(state: SettingsAccountState) {
        isPremiumUser = state.isLoading
        with(requireView()) {
            findViewById<TextView>(R.id.contact_team_title).text = state.displayName
            findViewById<TextView>(R.id.contact_team_number).text = state.phone
            findViewById<TextView>(R.id.contact_team_email).text = state.email
            findViewById<TextView>(R.id.afr_setting_heading).visibility = View.VISIBLE
            findViewById<View>(R.id.afr_setting_red_alert).visibility = View.VISIBLE
        }
    }
}
