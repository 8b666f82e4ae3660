/*
 * Drives the username-and-password login screen: it checks that both fields are filled, hands them
 * to LoginViewModel.login and reacts to the results the view model publishes. Loading and error
 * results toggle the button spinner and inline field errors. A success result reports the app's
 * install and update times back to the view model, and the separate password-login and credentials
 * events then open onboarding or the main activity and finish the host. LiveData observers are
 * bound to the view lifecycle in onViewCreated, while click and text streams are subscribed in
 * onStart into the base class's stopDisposables. A keyboard watcher shifts the header, the
 * username field and the footer as the keyboard shows or hides.
 */
package com.dalvitor.mediaportal.presentation.login.mainLogin

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.customUI.LoadingButton
import com.dalvitor.mediaportal.data.network.error.ApplicationException
import com.dalvitor.mediaportal.presentation.login.LoginActivity
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.dalvitor.mediaportal.presentation.onBoarding.OnBoardingActivity
import app.base.BaseFragment
import app.domain.repository.UserSessionStore
import app.login3.LoginDirections
import app.login3.LoginResult
import app.login3.LoginViewModel
import app.util.pxToDp
import app.util.Event
import app.util.KeyboardFocusWatcher
import app.util.showSoftKeyboard
import app.util.toNonNullLiveData
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.textChanges
import javax.inject.Inject

class MainLoginFragment : BaseFragment() {
    /**
     * lateinit, so injection must have run before onViewCreated; it supplies the title's string
     * resource and clears filters after a password login.
     */
    @Inject
    lateinit var storageRepository: UserSessionStore

    /**
     * Stays 0 until setupViews reads the platform's short animation time, and animateForKeyboard
     * uses it as the fade length.
     */
    private var animationDuration: Int = 0
    /**
     * Built by the base class's viewModelFactory and scoped to this fragment, so it survives view
     * recreation but not the fragment itself.
     */
    private val viewModel: LoginViewModel by viewModels {
        viewModelFactory
    }

    @LayoutRes
    private val layoutResId: Int = R.layout.fragment_main_login



    override val layoutId: Int get() = layoutResId

    /**
     * The view exists by this point, so every requireView lookup in these three calls succeeds.
     * resetErrorState here clears any error styling left in the layout before the first
     * interaction.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
        resetErrorState()
        setupViews()
    }

    private fun setupViews() {
        requireView().findViewById<TextView>(R.id.tvTitle).text = getString(storageRepository.getWelcomeMessageRes())

        animationDuration = resources.getInteger(android.R.integer.config_shortAnimTime)

        // The nullable cast means a detached activity yields a null manager, which is passed to
        // the watcher as is.
        val inputMethodManager =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        val keyboardFocusWatcher =
            KeyboardFocusWatcher(requireView().findViewById<NestedScrollView>(R.id.rootLayout), inputMethodManager)

        // onShow passes true and onHide passes false, and animateForKeyboard branches on that flag
        // for every change it makes.
        keyboardFocusWatcher.setCallback(object : KeyboardFocusWatcher.KeyboardCallback {
            override fun onShow() {
                animateForKeyboard(true)
            }

            override fun onHide() {
                animateForKeyboard(false)
            }
        })
    }

    @SuppressLint("FragmentLiveDataObserve")
    private fun observeViewModel() {
        // Observers are bound to the view's lifecycle, so each new view gets only its own set;
        // the Event wrappers let each result act at most once even if redelivered.
        viewModel.getNavigateEvents().toNonNullLiveData().observe(viewLifecycleOwner, this::handleLoginResult)

        // contentIfNotHandled yields the value only once, so a redelivered event cannot reset the
        // store or open onboarding twice. A false value is ignored.
        viewModel.getPasswordLoginState().observe(
            viewLifecycleOwner,
            Observer { event: Event<Boolean> ->
                event.contentIfNotHandled?.let { success ->
                    if (success) {
                        storageRepository.resetFilters()
                        viewModel.resetStorage()
                        viewModel.setRememberMe(true)
                        openOnBoarding()
                    }
                }
            })

        // Only a true credentials result leaves the screen. Here the main activity opens directly,
        // with no store reset.
        viewModel.getCredentialsState().observe(
            viewLifecycleOwner,
            Observer { event: Event<Boolean> ->
                event.contentIfNotHandled?.let { success ->
                    if (success) {
                        openMainActivity()
                    }
                }
            })
    }

    /**
     * Both inputs are disabled while loading, so their text cannot change under an in-flight
     * login. Errors are cleared on every call, so the Error branch clears first and then shows the
     * new message.
     */
    private fun setLoadingState(isLoading: Boolean) {
        requireView().findViewById<LoadingButton>(R.id.btnLogin).setLoading(isLoading)
        requireView().findViewById<TextInputEditText>(R.id.emailTextInputEditText).isEnabled = !isLoading
        requireView().findViewById<TextInputEditText>(R.id.passwordTextInputEditText).isEnabled = !isLoading
        resetErrorState()
    }

    /**
     * The view is null once the view is destroyed, and then the click does nothing instead of
     * throwing.
     */
    private fun navigateWithoutPassword() {
        val action = LoginDirections.toSignInWithoutPassword()
        view?.let { view ->
            Navigation.findNavController(view)?.navigate(action)
        }
    }

    /**
     * Success does not call setLoadingState, so the button keeps spinning until one of the
     * observed events finishes the activity. Flags 0 asks only for basic package info, which
     * includes both timestamps.
     */
    private fun handleLoginResult(result: LoginResult) {
        when (result) {
            is LoginResult.Success -> {
                val packageInfo = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)
                viewModel.onStorageUpdated(packageInfo.firstInstallTime,packageInfo.lastUpdateTime)
            }
            is LoginResult.Loading -> {
                setLoadingState(true)
            }
            is LoginResult.Error -> {
                setLoadingState(false)
                // An ApplicationException becomes an inline error under the fields. Any other
                // exception goes to the base class's errorComponent, and the fields are left
                // unstyled.
                result.exception.let { exception ->
                    if (exception is ApplicationException) {
                        showErrorMessage(exception.errorMessage)
                    } else {
                        errorComponent.showError(exception)
                    }
                }
            }
        }
    }

    /**
     * Finishing the host removes the login activity from the back stack, so Back does not return
     * to this screen.
     */
    private fun openMainActivity() {
        startActivity(Intent(activity, MainActivity::class.java))
        activity?.finish()
    }

    private fun openOnBoarding() {
        startActivity(Intent(activity, OnBoardingActivity::class.java))
        activity?.finish()
    }

    /**
     * Undoes each change showErrorMessage makes: it clears both errors, removes the end error
     * icons, zeroes the error text padding and restores the password field's 12 top margin through
     * pxToDp. The layout params must be MarginLayoutParams, or the cast or the !! throws.
     */
    private fun resetErrorState() {
        requireView().findViewById<TextInputLayout>(R.id.emailTextInputLayout).error = null
        requireView().findViewById<TextInputLayout>(R.id.passwordTextInputLayout).error = null
        requireView().findViewById<TextInputLayout>(R.id.emailTextInputLayout).isErrorEnabled =
            false
        requireView().findViewById<TextInputEditText>(R.id.emailTextInputEditText).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        requireView().findViewById<TextInputEditText>(R.id.passwordTextInputEditText).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        // textinput_error is the Material library's id for the error TextView inside a
        // TextInputLayout, so only its padding changes.
        requireView().findViewById<TextInputLayout>(R.id.passwordTextInputLayout).findViewById<TextView>(R.id.textinput_error)
            .setPadding(0, 0, 0, 0)
        val textInputLayoutPasswordParams =
            requireView().findViewById<TextInputLayout>(R.id.passwordTextInputLayout).getLayoutParams() as ViewGroup.MarginLayoutParams?
        textInputLayoutPasswordParams!!.setMargins(
            0,
            pxToDp(loginActivity, 12f),
            0,
            0
        )
        requireView().findViewById<TextInputLayout>(R.id.passwordTextInputLayout).setLayoutParams(textInputLayoutPasswordParams)
    }

    /**
     * Runs on every start, so the hints are reapplied and a fresh set of subscriptions is created
     * each time.
     */
    override fun onStart() {
        super.onStart()
        requireView().findViewById<TextInputEditText>(R.id.emailTextInputEditText)
            .setHint(getString(R.string.username))
        requireView().findViewById<TextInputEditText>(R.id.passwordTextInputEditText)
            .setHint(getString(R.string.password))
        val disposables = stopDisposables
        disposables.add(
            requireView().findViewById<TextView>(R.id.tvSignInWithoutPassword).clicks()
                .subscribe { _: Unit ->
                    navigateWithoutPassword()
                }
        )
        // The checks run in order: an empty username takes focus first. For example, username "a"
        // and password "" focus the password field and raise the keyboard, and only when both are
        // non-empty does login run with their current text.
        disposables.add(
            requireView().findViewById<LoadingButton>(R.id.btnLogin).clicks()
                .subscribe { _: Unit ->
                    // check whether the credentials are empty
                    if (requireView().findViewById<TextInputEditText>(R.id.emailTextInputEditText).getText()
                            .toString().length == 0
                    ) {
                        requireView().findViewById<TextInputEditText>(R.id.emailTextInputEditText)
                            .requestFocus()
                        requireActivity().showSoftKeyboard()
                    } else if (requireView().findViewById<TextInputEditText>(R.id.passwordTextInputEditText).getText()
                            .toString().length == 0
                    ) {
                        requireView().findViewById<TextInputEditText>(R.id.passwordTextInputEditText)
                            .requestFocus()
                        requireActivity().showSoftKeyboard()
                    } else {
                        viewModel.login(
                            requireView().findViewById<TextInputEditText>(R.id.emailTextInputEditText).getText()
                                .toString(),
                            requireView().findViewById<TextInputEditText>(R.id.passwordTextInputEditText).getText()
                                .toString()
                        )
                    }
                }
        )
        // Reset error state on user interaction
        disposables.add(
            requireView().findViewById<TextInputEditText>(R.id.emailTextInputEditText).textChanges()
                .subscribe { _: CharSequence? ->
                    resetErrorState()
                }
        )
        // RxBinding's textChanges emits the current text when subscribed, so each start also runs
        // resetErrorState once per field, besides on every edit.
        disposables.add(
            requireView().findViewById<TextInputEditText>(R.id.passwordTextInputEditText).textChanges()
                .subscribe { _: CharSequence? ->
                    resetErrorState()
                }
        )
        // The cast assumes the host is LoginActivity and throws a ClassCastException under any
        // other host.
        disposables.add(
            requireView().findViewById<TextView>(R.id.tvContactDalvitor).clicks()
                .subscribe { _: Unit ->
                    (activity as LoginActivity).openWebView()
                }
        )
    }

    /**
     * True means the keyboard is showing. The header slides up, the username field takes the
     * keyboard top margin, and the sign-in link and footer become GONE. False slides the header
     * down, restores the default margin, makes both views visible at alpha 0 and fades them to 1
     * over animationDuration.
     */
    private fun animateForKeyboard(shouldAnimate: Boolean) {
        loginActivity.runOnUiThread {
            // slide the header layout up or down
            context?.let { context1 ->
                val animation =
                    AnimationUtils.loadAnimation(
                        context1,
                        if (shouldAnimate) R.anim.slide_up_mini else R.anim.slide_down_mini
                    )
                // context is null when the fragment is detached, and then only the slide is
                // skipped while the layout changes below still run.
                requireView().findViewById<ConstraintLayout>(R.id.headerLayout).startAnimation(animation)
            }

            // adjust the username field's top margin for the keyboard
            val textInputLayoutUsernameParams =
                requireView().findViewById<TextInputLayout>(R.id.emailTextInputLayout)
                    .getLayoutParams() as ViewGroup.MarginLayoutParams
            // Dimension values are in pixels, and toInt drops any fraction before they are used as
            // margins.
            textInputLayoutUsernameParams.setMargins(
                0,
                resources.getDimension(if (shouldAnimate) R.dimen.username_margin_top_keyboard_show else R.dimen.default_username_margin_top)
                    .toInt(),
                0,
                0
            )
            requireView().findViewById<TextInputLayout>(R.id.emailTextInputLayout).setLayoutParams(textInputLayoutUsernameParams)

            // hide the sign-in link and the footer while the keyboard is shown, fade them in otherwise
            requireView().findViewById<TextView>(R.id.tvSignInWithoutPassword).setAlpha(if (shouldAnimate) 1f else 0f)
            // The view becomes GONE at once when the keyboard shows, so its alpha animation below
            // runs while it is not drawn.
            requireView().findViewById<TextView>(R.id.tvSignInWithoutPassword).setVisibility(if (shouldAnimate) View.GONE else View.VISIBLE)
            requireView().findViewById<TextView>(R.id.tvSignInWithoutPassword).animate()
                .alpha(if (shouldAnimate) 0f else 1f)
                .setDuration(animationDuration.toLong())
                .setListener(null)
            // Same show and hide sequence as the sign-in link, applied to the footer.
            requireView().findViewById<LinearLayout>(R.id.footerLayout).setAlpha(if (shouldAnimate) 1f else 0f)
            requireView().findViewById<LinearLayout>(R.id.footerLayout).setVisibility(if (shouldAnimate) View.GONE else View.VISIBLE)
            requireView().findViewById<LinearLayout>(R.id.footerLayout).animate()
                .alpha(if (shouldAnimate) 0f else 1f)
                .setDuration(animationDuration.toLong())
                .setListener(null)
        }
    }

    /**
     * The username field gets a blank "  " error, so it switches to its error style with no
     * visible text, and the message appears only under the password field. Zeroing the password
     * top margin and padding the error text 8 above and 16 below reverses the spacing that
     * resetErrorState sets.
     */
    private fun showErrorMessage(error: String?) {
        requireView().findViewById<TextInputLayout>(R.id.emailTextInputLayout).error = "  "
        requireView().findViewById<TextInputLayout>(R.id.passwordTextInputLayout).error = error
        requireView().findViewById<TextInputEditText>(R.id.emailTextInputEditText).setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            R.drawable.ic_error,
            0
        )
        requireView().findViewById<TextInputEditText>(R.id.passwordTextInputEditText).setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            R.drawable.ic_error,
            0
        )
        val textInputLayoutPasswordParams =
            requireView().findViewById<TextInputLayout>(R.id.passwordTextInputLayout).getLayoutParams() as ViewGroup.MarginLayoutParams?
        textInputLayoutPasswordParams!!.setMargins(
            0,
            0,
            0,
            0
        )
        requireView().findViewById<TextInputLayout>(R.id.passwordTextInputLayout).setLayoutParams(textInputLayoutPasswordParams)
        requireView().findViewById<TextInputLayout>(R.id.emailTextInputLayout).isErrorEnabled =
            true
        requireView().findViewById<TextInputLayout>(R.id.passwordTextInputLayout).findViewById<TextView>(R.id.textinput_error)
            .setPadding(0, pxToDp(loginActivity, 8f), 0, pxToDp(loginActivity, 16f))
    }

    /**
     * Only delegates to the base class and adds no cleanup of its own.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
