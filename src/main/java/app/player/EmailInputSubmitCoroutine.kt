/*
 * Validates an email, then records the tap, shows a loading dialog and asks the feed view model
 * for the subscription status; success shows the passed dialog, while failure or error shows an
 * alert from builder with the response message.
 */
package app.player

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.util.Result
import app.util.isValidEmail
import com.dalvitor.mediaportal.R
import kotlinx.coroutines.delay

internal suspend fun emailInputSubmitCoroutine(
    email: String,
    builder: AlertDialog.Builder,
    fragment: NewsFeedDetailsFragment,
    loadingDialog: DialogFragment,
    dialog: AlertDialog
) {
    // Invalid input stops here, before any tracking or loading dialog.
    if (!email.isValidEmail()) {
        builder.setTitle(fragment.getString(R.string.email_invalid))
            .setMessage(fragment.getString(R.string.please_enter_valid_email))
            .show()
        return
    }

    fragment.feedViewModel.trackConnectTapped()
    loadingDialog.show(fragment.requireActivity().supportFragmentManager, "LoadingDialog")
    // Suspends the caller for 500 ms after the loading dialog appears and before the check.
    delay(500)

    when (val response = fragment.feedViewModel.checkSubscriptionStatus(email)) {
        is Result.Success -> {
            // Each handled branch dismisses the loading dialog before showing its own dialog.
            loadingDialog.dismiss()
            dialog.show()
        }

        is Result.Failed -> {
            loadingDialog.dismiss()
            builder.setTitle(fragment.getString(R.string.no_subscription))
                .setMessage(response.message)
                .show()
        }

        is Result.Error -> {
            loadingDialog.dismiss()
            builder.setTitle(fragment.getString(R.string.oops_something_went_wrong))
                .setMessage(response.message)
                .show()
        }

        else -> {}
    }
}
