/*
 * Settings screen for linking or unlinking a subscription account by email. It asks
 * SubscriptionViewModel to load, then observes connectionState to set a status label and an action
 * label: Disconnect when CONNECTED, Connect otherwise. Clicks on the subscription row open either
 * a disconnect confirmation or an email input flow, depending on the current state. Each flow
 * shows a loading dialog, waits briefly, calls a view-model method from a coroutine in
 * lifecycleScope, and turns the returned Result into a success or error dialog. The retry action
 * on an error dialog restarts the same flow from the beginning.
 */
package com.dalvitor.mediaportal.presentation.settings.subscriptions

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.base.BaseFragment
import com.dalvitor.mediaportal.R
import com.jakewharton.rxbinding3.view.clicks
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.util.Result
import app.util.createConfirmDialog
import app.util.createErrorDialog
import app.util.createSimpleDialog
import app.util.isValidEmail
import app.util.newTitledDialogFragment
import app.util.showBottomSheetConfirm
import app.util.showSingleInputDialog
import viewmodel.SubscriptionViewModel

class SubscriptionsFragment : BaseFragment() {

    override val layoutId = R.layout.fragment_subscription
    /**
     * Scoped to this fragment and built by the viewModelFactory inherited from BaseFragment.
     */
    private val viewModel: SubscriptionViewModel by viewModels { viewModelFactory }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.load()
        // Observing with viewLifecycleOwner stops updates once the view is destroyed. LiveData
        // also hands the observer the latest value when it starts.
        viewModel.connectionState.observe(viewLifecycleOwner) { state ->
            state?.let {
                requireView().findViewById<AppCompatTextView>(R.id.afrStatus).text =
                    getString(it.labelRes)
                // Only CONNECTED offers Disconnect. Every other state offers Connect.
                when (it) {
                    SubscriptionViewModel.ConnectionState.CONNECTED -> {
                        requireView().findViewById<AppCompatTextView>(R.id.afrAction).text =
                            getString(R.string.disconnect)
                    }

                    else -> {
                        requireView().findViewById<AppCompatTextView>(R.id.afrAction).text =
                            getString(R.string.connect)
                    }
                }
            }
        }
        // LiveData waits until the view lifecycle is started before it delivers a value. So this
        // default label is set first and is later replaced by the observed state, not the other
        // way round.
        initViews()
        val afrSubscription = requireView().findViewById<View>(R.id.afrSubscription)
        // The click subscription goes into destroyDisposables so it can be disposed along with the
        // fragment's other subscriptions.
        destroyDisposables.add(afrSubscription.clicks().subscribe {
            // Clicks do nothing until a state has arrived.
            viewModel.connectionState.value?.let {
                when (it) {
                    SubscriptionViewModel.ConnectionState.CONNECTED -> {
                        showDisconnectDialog()
                    }

                    else -> {
                        // connect() runs before the email dialog opens, so it has already been
                        // called even if the user dismisses the dialog.
                        viewModel.connect()
                        showConnectDialog()
                    }
                }
            }
        })
    }

    /** The AFR row offers to connect until the stored state arrives. */
    private fun initViews() {
        requireView().findViewById<AppCompatTextView>(R.id.afrAction).text = getString(R.string.connect)
    }

    /**
     * All three dialogs are created before the input dialog is shown, so the coroutine reuses
     * them. A retry calls this method again, which builds fresh dialogs and reopens the email
     * input.
     */
    private fun showConnectDialog() {
        val loadingDialog = requireActivity().newTitledDialogFragment()
        val successConnectionDialog =
            requireActivity().createConfirmDialog(
                getString(R.string.connected),
                getString(R.string.afr_success_message),
                getString(R.string.great),
                { viewModel.acknowledgeConnected() }
            )
        val errorConnectionDialog =
            requireActivity().createErrorDialog(
                confirmBtnTxt = getString(R.string.try_again),
                action = {
                    showConnectDialog()
                }
            )

        requireActivity().showSingleInputDialog(
            title = getString(R.string.afr_email_address_label),
            descriptionTitle = getString(R.string.enter_email_afr_label),
            hint = getString(R.string.email_address_label),
            buttonLabel = getString(R.string.connect),
            confirmAction = { email ->
                lifecycleScope.launch {
                    // An invalid email never reaches the view model. The connection error dialog
                    // is reused with different text, and its retry action reopens the input.
                    if (!email.isValidEmail()) errorConnectionDialog.setTitle(getString(R.string.email_invalid))
                        .setMessage(getString(R.string.please_enter_valid_email)).show()
                    else {
                        loadingDialog.show(
                            requireActivity().supportFragmentManager,
                            "LoadingDialog"
                        )
                        // Keeps the loading dialog on screen for 500 ms before the request is
                        // made.
                        delay(500)
                        when (val result = viewModel.connectWithEmail(email)) {
                            is Result.Success -> {
                                loadingDialog.dismiss()

                                successConnectionDialog.show()
                            }

                            is Result.Failed, is Result.FailedWithMessage -> {
                                // Failed and FailedWithMessage get the same not-linked text. Any
                                // message carried by FailedWithMessage is not shown.
                                loadingDialog.dismiss()

                                errorConnectionDialog.setTitle(getString(R.string.no_subscription))
                                    .setMessage(getString(R.string.email_not_linked))
                                    .show()
                            }

                            is Result.Error -> {
                                loadingDialog.dismiss()
                                // Error is the only case that shows the message from the result
                                // itself.
                                errorConnectionDialog
                                    .setTitle(getString(R.string.oops_something_went_wrong))
                                    .setMessage(result.message)
                                    .show()
                            }
                        }
                    }
                }
            }
        )
    }

    private fun showDisconnectDialog() {
        // These dialogs follow the same pattern as in showConnectDialog. Retrying rebuilds them
        // and reopens the confirmation sheet.
        val loadingDialog = requireActivity().newTitledDialogFragment()

        val successDisconnectionDialog =
            requireActivity().createSimpleDialog(
                getString(R.string.disconnected),
                getString(R.string.your_disconnected),
                getString(R.string.ok)
            )
        val errorDisconnectionDialog =
            requireActivity().createErrorDialog(
                getString(R.string.oops_something_went_wrong),
                getString(R.string.error_try_again),
                getString(R.string.btn_retry),
                action = { showDisconnectDialog() }
            )

        requireActivity().showBottomSheetConfirm(
            title = getString(R.string.you_wont_see_publisher_content),
            buttonLabel = getString(R.string.disconnect),
            confirmAction = {
                lifecycleScope.launch {
                    // disconnect() is called before the loading dialog appears and before
                    // disconnectAccount. Its own outcome is not checked here.
                    viewModel.disconnect()
                    loadingDialog.show(
                        requireActivity().supportFragmentManager,
                        "LoadingDialog"
                    )
                    delay(500)
                    // Only a Success result shows the success dialog. Every other result shows the
                    // same generic error.
                    when (viewModel.disconnectAccount()) {
                        is Result.Success -> {
                            loadingDialog.dismiss()
                            successDisconnectionDialog.show()
                        }

                        is Result.Failed, is Result.FailedWithMessage -> {
                            loadingDialog.dismiss()
                            errorDisconnectionDialog.show()
                        }

                        is Result.Error -> {
                            loadingDialog.dismiss()

                            errorDisconnectionDialog.show()
                        }
                    }
                }
            }
        )
    }

}
