/*
 * Runs a PIN login screen: it takes a code typed into the input field, or one passed in the
 * navigation arguments, and sends it to PinLoginViewModel.login. LiveData and one-shot events from
 * the view model drive the UI. loginResult toggles the loading and error state, otpState restyles
 * the resend control, and navigateEvent and resendEvent switch to MainActivity or
 * OnBoardingActivity and finish the host. Click, text and focus handlers are bound with RxBinding
 * into stopDisposables on each start. A keyboard watcher installed on each resume fades the header
 * block and swaps the field border. The shared hasError flag stops those border swaps from hiding
 * an error border.
 */
package com.dalvitor.mediaportal.presentation.login.pin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.google.android.material.textfield.TextInputEditText
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.customUI.LoadingButton
import com.dalvitor.mediaportal.data.network.error.ApplicationException
import com.dalvitor.mediaportal.presentation.login.LoginActivity
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.dalvitor.mediaportal.presentation.onBoarding.OnBoardingActivity
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.view.focusChanges
import com.jakewharton.rxbinding3.widget.textChanges
import app.base.BaseFragment
import login.pin.LoginResult
import login.pin.OtpDelayState
import login.pin.PinLoginFragmentArgs
import login.pin.PinLoginViewModel
import app.domain.repository.UserSessionStore
import app.util.KeyboardFocusWatcher
import app.util.makeGone
import app.util.makeVisible
import app.util.observeEvents
import app.util.observeNonNull
import app.util.toNonNullLiveData
import javax.inject.Inject

/**
 * layoutId defaults to the PIN login layout, so the no-argument constructor that the fragment
 * framework uses gets that layout.
 */
class PinLoginFragment(
    @LayoutRes override val layoutId: Int = R.layout.fragment_pin_login
) : BaseFragment() {

    @Inject
    lateinit var storageRepository: UserSessionStore

    /**
     * Fragment-scoped view model built through viewModelFactory, so the same instance survives
     * view recreation.
     */
    private val viewModel: PinLoginViewModel by viewModels { viewModelFactory }
    private val args by navArgs<PinLoginFragmentArgs>()

    /**
     * Milliseconds for the header fade, read from the platform short animation time in
     * setupKeyboardListener.
     */
    private var animationDuration = 0
    /**
     * True from an ErrorResult until the next text change, and it keeps keyboard show and hide
     * from replacing the error border.
     */
    private var hasError = false
    /**
     * Set once the navigation-argument code has been submitted, so a recreated view with no saved
     * state does not log in a second time.
     */
    private var pinPrefilled = false

    // Lifecycle

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so each resume builds a new KeyboardFocusWatcher on rootLayout.
        setupKeyboardListener()
    }

    override fun onStart() {
        super.onStart()
        setupFieldHints()
        // Subscriptions are added again on each start into stopDisposables.
        bindClickHandlers()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViewModelState()
        // A non-null savedInstanceState means recreation after a configuration change, so the
        // prefilled code is not resubmitted then.
        if (savedInstanceState == null && !pinPrefilled) {
            prefillPin()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // View model state

    private fun bindViewModelState() {
        viewModel.loginResult.toNonNullLiveData().observeNonNull(viewLifecycleOwner) { result ->
            when (result) {
                is LoginResult.Success -> {
                    // Success does not navigate here; the screen changes only when navigateEvent
                    // fires. The install and update times of this package are passed on to the
                    // view model.
                    val packageInfo =
                        requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)
                    viewModel.onTimerTick(packageInfo.firstInstallTime, packageInfo.lastUpdateTime)
                }

                is LoginResult.Loading -> setLoading2(true)

                is LoginResult.ErrorResult -> {
                    setLoading2(false)
                    // Set after loading is cleared, because setLoading2 calls clearInlineError,
                    // which would otherwise wipe the error just shown.
                    hasError = true
                    val e = result.exception
                    if (e is ApplicationException) {
                        // Login-specific failures: show inline error and keep the user on this screen.
                        showInlineError(e.errorMessage)
                    } else {
                        // Other errors go to the shared error handler.
                        errorComponent.showError(e)
                    }
                }
            }
        }

        // Each state restyles the same btnResend view. Start shows a disabled green "sent" label
        // with a check icon at half opacity.
        viewModel.otpState.toNonNullLiveData().observeNonNull(this) { state ->
            when (state) {
                is OtpDelayState.Pending -> {
                    requireView().findViewById<TextView>(R.id.btnResend).alpha = 1.0f
                }

                is OtpDelayState.Start -> {
                    requireView().findViewById<TextView>(R.id.btnResend).apply {
                        setText(R.string.sent)
                        setTextColor(
                            ResourcesCompat.getColor(
                                this@PinLoginFragment.resources, R.color.green_700, this@PinLoginFragment.context?.theme
                            )
                        )
                    }
                    requireView().findViewById<TextView>(R.id.btnResend).alpha = 0.5f
                    requireView().findViewById<TextView>(R.id.btnResend).isEnabled = false
                    requireView().findViewById<TextView>(R.id.btnResend)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0)
                }

                is OtpDelayState.Countdown -> {
                    requireView().findViewById<TextView>(R.id.btnResend).apply {
                        setText(R.string.resend)
                        setTextColor(
                            ResourcesCompat.getColor(
                                this@PinLoginFragment.resources, R.color.blue_800_base, this@PinLoginFragment.context?.theme
                            )
                        )
                    }
                    requireView().findViewById<TextView>(R.id.btnResend).isEnabled = true
                    requireView().findViewById<TextView>(R.id.btnResend)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }

                is OtpDelayState.Idle -> {
                    requireView().findViewById<TextView>(R.id.btnResend).apply {
                        setText(R.string.error)
                        setTextColor(
                            ResourcesCompat.getColor(
                                this@PinLoginFragment.resources, R.color.red_600, this@PinLoginFragment.context?.theme
                            )
                        )
                    }
                    requireView().findViewById<TextView>(R.id.btnResend).alpha = 1.0f
                }
            }
        }

        // The session state is reset before navigating, because navigateToOnBoarding finishes the
        // host activity.
        viewModel.resendEvent.observeEvents(this) { isTriggered ->
            if (isTriggered) {
                enableInput()
                storageRepository.resetFilters()
                viewModel.resetAttempts()
                viewModel.setPasscodeEnabled(true)
                navigateToOnBoarding()
            }
        }

        viewModel.navigateEvent.observeEvents(this) { isTriggered ->
            if (isTriggered) {
                navigateToMain()
            }
        }
    }

    // Arguments

    private fun prefillPin() {
        // With a null otp argument nothing happens and the user types the code; otherwise the
        // field shows the code and login starts at once.
        args.otp?.let { prefilled ->
            pinPrefilled = true
            requireView().findViewById<TextInputEditText>(R.id.pinInputText).setText(prefilled)
            viewModel.login(prefilled)
        }
    }

    // Click handlers & field state

    private fun bindClickHandlers() {
        val disposables = stopDisposables

        // Sends the trimmed field text, so " 1234 " is submitted as "1234".
        disposables.add(requireView().findViewById<LoadingButton>(R.id.btnLogin).clicks().subscribe {
            viewModel.login(readPinText())
        })

        disposables.add(requireView().findViewById<TextView>(R.id.btnResend).clicks().subscribe {
            viewModel.requestOtp()
        })

        // RxBinding textChanges also emits the current text when it subscribes, so each start
        // clears hasError and the inline error as well as every edit.
        disposables.add(requireView().findViewById<TextInputEditText>(R.id.pinInputText).textChanges().subscribe {
            hasError = false
            clearInlineError()
        })

        // Swaps the field border between the focused and normal drawables; an error border is
        // replaced on the next focus change.
        disposables.add(requireView().findViewById<TextInputEditText>(R.id.pinInputText).focusChanges().subscribe { isFocused ->
            if (isFocused) {
                requireView().findViewById<ConstraintLayout>(R.id.pinLayout).setBackground(
                    resources.getDrawable(
                        R.drawable.edit_text_border_focused, context?.theme
                    )
                )
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.pinLayout).setBackground(
                    resources.getDrawable(
                        R.drawable.edit_text_border_normal, context?.theme
                    )
                )
            }
        })

        // Assumes the host is LoginActivity; any other host makes this cast throw when the view is
        // tapped.
        disposables.add(requireView().findViewById<TextView>(R.id.tvContactDalvitor).clicks().subscribe {
            (activity as LoginActivity).openWebView()
        })
    }

    private fun setupFieldHints() {
        requireView().findViewById<TextInputEditText>(R.id.pinInputText).hint = getString(R.string.security_code)
        // Shows the stored device token under the field.
        requireView().findViewById<TextView>(R.id.tvDeviceId).text = storageRepository.getDeviceToken()
    }

    private fun readPinText(): String =
        requireView().findViewById<TextInputEditText>(R.id.pinInputText).text.toString().trim()

    // Error + loading UI

    private fun showInlineError(errorMessage: String?) {
        requireView().findViewById<TextView>(R.id.inlineErrorText).makeVisible()
        requireView().findViewById<TextView>(R.id.inlineErrorText).text = errorMessage
        requireView().findViewById<ConstraintLayout>(R.id.pinLayout)
            .setBackground(resources.getDrawable(R.drawable.edit_text_border_error, context?.theme))
    }

    /**
     * While loading, the field and its container are disabled so the code cannot change
     * mid-request, and any earlier error is cleared.
     */
    private fun setLoading2(isLoading: Boolean) {
        requireView().findViewById<LoadingButton>(R.id.btnLogin).setLoading(isLoading)
        requireView().findViewById<TextInputEditText>(R.id.pinInputText).isEnabled = !isLoading
        requireView().findViewById<ConstraintLayout>(R.id.pinLayout).isEnabled = !isLoading
        clearInlineError()
    }

    /**
     * Re-enables what setLoading2(true) disabled without touching the login button's loading
     * state.
     */
    private fun enableInput() {
        requireView().findViewById<TextInputEditText>(R.id.pinInputText).isEnabled = true
        requireView().findViewById<ConstraintLayout>(R.id.pinLayout).isEnabled = true
        clearInlineError()
    }

    /**
     * Resets to the focused border, not the normal one, and drops the resend check icon, so typing
     * also removes the "sent" check.
     */
    private fun clearInlineError() {
        requireView().findViewById<TextView>(R.id.inlineErrorText).makeGone()
        requireView().findViewById<ConstraintLayout>(R.id.pinLayout)
            .setBackground(resources.getDrawable(R.drawable.edit_text_border_focused, context?.theme))
        requireView().findViewById<TextView>(R.id.btnResend)
            .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
    }

    // Navigation

    private fun navigateToOnBoarding() {
        // The host is finished so Back does not return to the login screen.
        val intent = Intent(activity, OnBoardingActivity::class.java)
        startActivity(intent)
        activity?.finish()
    }

    private fun navigateToMain() {
        startActivity(Intent(activity, MainActivity::class.java))
        activity?.finish()
    }

    // Keyboard

    private fun setupKeyboardListener() {
        // Cached here because the keyboard callbacks use it later for the fade.
        animationDuration = resources.getInteger(android.R.integer.config_shortAnimTime)
        val inputMethodManager =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        val rootLayout = requireView().findViewById<LinearLayout>(R.id.rootLayout)

        // The watcher reports keyboard show and hide on rootLayout; the fragment only forwards the
        // new visibility.
        KeyboardFocusWatcher(rootLayout, inputMethodManager).setCallback(object : KeyboardFocusWatcher.KeyboardCallback {
            override fun onShow() {
                animateFormVisibility(true)
            }

            override fun onHide() {
                animateFormVisibility(false)
            }
        })
    }

    private fun animateFormVisibility(keyboardIsVisible: Boolean) {
        // Posted to the UI thread so the view and animation changes run there, whatever thread the
        // callback arrives on.
        requireActivity().runOnUiThread {
            val imageAndTextLayout = requireView().findViewById<LinearLayout>(R.id.imageAndTextLayout)
            // The start alpha is set opposite to the target. When the keyboard shows, the block
            // goes INVISIBLE at once, keeping its space, and animates from 1 to 0. When it hides,
            // the block becomes VISIBLE at 0 and fades to 1 over animationDuration.
            imageAndTextLayout.alpha = if (keyboardIsVisible) 1f else 0f
            imageAndTextLayout.visibility =
                if (keyboardIsVisible) View.INVISIBLE else View.VISIBLE

            // setListener(null) drops any listener left on the shared view animator from an
            // earlier animation.
            imageAndTextLayout
                .animate()
                .alpha(if (keyboardIsVisible) 0f else 1f)
                .setDuration(animationDuration.toLong())
                .setListener(null)

            // While hasError is set the red border stays, whatever the keyboard does.
            if (keyboardIsVisible) {
                if (!hasError) {
                    requireView().findViewById<ConstraintLayout>(R.id.pinLayout)
                        .setBackground(resources.getDrawable(R.drawable.edit_text_border_focused, context?.theme))
                }
            } else {
                if (!hasError) {
                    requireView().findViewById<ConstraintLayout>(R.id.pinLayout)
                        .setBackground(resources.getDrawable(R.drawable.edit_text_border_normal, context?.theme))
                }
            }
        }
    }
}
