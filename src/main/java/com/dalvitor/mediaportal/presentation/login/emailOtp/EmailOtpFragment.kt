/*
 * Email entry screen of the one-time-code login. The trimmed email from a login tap goes to
 * PinLoginViewModel.requestOtp. The view model's state then drives the loading, re-enable and
 * error display, and its navigation event opens the pin login screen. Click and text subscriptions
 * are built in onStart and added to stopDisposables. The view model observers and the keyboard
 * watcher are set up once per view in onViewCreated, and the watcher fades the form as the
 * keyboard appears or hides.
 */
package com.dalvitor.mediaportal.presentation.login.emailOtp

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.navigation.findNavController
import app.base.BaseFragment
import app.login2.OtpState
import app.login2.PinLoginNavigation
import app.login2.PinLoginViewModel
import app.util.pxToDp
import app.util.KeyboardFocusWatcher
import app.util.hideSoftKeyboard
import app.util.observeEvents
import app.util.observeNonNull
import app.util.toNonNullLiveData
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.error.ApplicationException
import com.dalvitor.mediaportal.data.network.error.InvalidEmailException
import com.dalvitor.mediaportal.presentation.login.LoginActivity
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.textChanges
import kotlinx.android.synthetic.main.fragment_email_otp.*

class EmailOtpFragment : BaseFragment() {
    private var animationDuration = 0
    override val layoutId = R.layout.fragment_email_otp
    private val viewModel: PinLoginViewModel by viewModels { viewModelFactory }
    private var bottomBarHidden = false

    override val enabled: Boolean
        get() = bottomBarHidden

    override fun onDetach() {
        requireActivity().hideSoftKeyboard()
        super.onDetach()
    }

    override fun onStart() {
        super.onStart()
        emailTextInputEditText.hint = getString(R.string.email)
        // These subscriptions are created again on every start, so what is added here depends on
        // stopDisposables being emptied between starts.
        stopDisposables.apply {
            add(btnLogin.clicks().subscribe {
                viewModel.requestOtp(emailText())
            })
            // Any edit, even a single character, clears an error that is showing.
            add(emailTextInputEditText.textChanges().subscribe {
                resetErrorDisplay()
            })

            add(tvContactDalvitor.clicks().subscribe {
                (activity as LoginActivity).openWebView()
            })
        }

    }

    // Reverses each of showEmailError's three changes: the error text, the end icon and the extra
    // padding on the error label.
    private fun resetErrorDisplay() {
        tl_email.error = null
        emailTextInputEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        tl_email.findViewById<TextView>(R.id.textinput_error).setPadding(0, 0, 0, 0)
    }

    private fun emailText(): String = emailTextInputEditText.text.toString().trim()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
        setupKeyboardListener()
    }

    private fun observeViewModel() {

        // Navigation events are bound to the fragment itself, while state below is bound to the
        // view lifecycle.
        viewModel.navigationEvent.observeEvents(this) { navigateToNext() }

        // Idle is shown as loading, Failure ends loading and shows an error, and Success only
        // re-enables the inputs.
        viewModel.state.toNonNullLiveData().observeNonNull(viewLifecycleOwner) { state ->
            when (state) {
                is OtpState.Success -> {
                    enableInputFields()
                }
                is OtpState.Idle -> {
                    applyLoading(true)
                }
                is OtpState.Failure -> {
                    applyLoading(false)
                    // The first matching branch wins: server errors show their own message inline,
                    // a bad address shows a fixed string, and anything else goes to errorComponent
                    // instead of the field.
                    when (val exception = state.exception) {
                        is ApplicationException -> {
                            showEmailError(exception.errorMessage)
                        }
                        is InvalidEmailException -> showEmailError(getString(R.string.email_address_incorrect))
                        else -> {
                            errorComponent.showError(state.exception)
                        }
                    }

                }
            }
        }
    }

    private fun setupKeyboardListener() {
        // The platform's short animation time is used so the fade matches system timing.
        animationDuration = resources.getInteger(android.R.integer.config_shortAnimTime)
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        val activityRootView: LinearLayout = rootLayout
        // The watcher observes rootLayout and reports keyboard show and hide through the callback
        // set below.
        val keyboardWatcher = KeyboardFocusWatcher(activityRootView, imm)

        keyboardWatcher.setCallback(object : KeyboardFocusWatcher.KeyboardCallback {
            override fun onShow() {
                setFormVisibility(true)
            }

            override fun onHide() {
                setFormVisibility(false)
            }
        })
    }

    // Both the edit text and its layout are toggled so the whole field looks disabled, and any old
    // error is cleared even when loading starts.
    private fun applyLoading(loading: Boolean) {
        btnLogin.setLoading(loading)
        emailTextInputEditText.isEnabled = !loading
        tl_email.isEnabled = !loading
        resetErrorDisplay()
    }

    private fun enableInputFields() {
        emailTextInputEditText.isEnabled = true
        tl_email.isEnabled = true
        resetErrorDisplay()
    }

    private fun navigateToNext() {
        // No argument is passed to the pin login destination.
        val directions = PinLoginNavigation.toNavigateToPinLogin(null)
        view?.findNavController()?.navigate(directions)
    }

    private fun setFormVisibility(visible: Boolean) {
        // The change is posted to the UI thread, so the views are touched on the main thread
        // whichever thread the watcher calls back from.
        loginActivity.runOnUiThread { animateFormAlpha(visible) }
    }

    private fun animateFormAlpha(visible: Boolean) {
        s_edittext_layout.apply {
            alpha = if (visible) 1f else 0f
            visibility = if (visible) View.INVISIBLE else View.VISIBLE
            animate().alpha(if (visible) 0f else 1f).setDuration(animationDuration.toLong())
                .setListener(null)
        }
    }

    // The error text, an end icon, and top and bottom padding of 8 and 16 (passed through pxToDp)
    // are all set together, and resetErrorDisplay undoes all three.
    private fun showEmailError(it: String?) {
        tl_email.error = it
        emailTextInputEditText.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            R.drawable.ic_error,
            0
        )
        tl_email.findViewById<TextView>(R.id.textinput_error).setPadding(
            0,
            pxToDp(loginActivity, 8f),
            0,
            pxToDp(loginActivity, 16f)
        )
    }

}
