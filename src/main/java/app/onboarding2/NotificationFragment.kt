package app.onboarding2

import androidx.fragment.app.viewModels
import app.base.BaseFragment
import app.onboarding.OnBoardingViewModel
import com.dalvitor.mediaportal.R
import com.jakewharton.rxbinding2.widget.RxCompoundButton
import kotlinx.android.synthetic.main.fragment_onboarding_notification.*
import timber.log.Timber

class NotificationFragment(
    override val layoutId: Int = R.layout.fragment_onboarding_notification
) : BaseFragment() {


    private val viewModel: OnBoardingViewModel by viewModels { viewModelFactory }

    override fun onResume() {
        super.onResume()

        // checkedChanges emits the switch's current state when subscribed; that initial
        // value is skipped so only user changes reach the handler.
        pauseDisposables.add(RxCompoundButton.checkedChanges(notificationSwitcher).skipInitialValue().subscribe({
            // Only switching off reaches the view model; switching on does nothing.
            if (!it) {
                viewModel.onNotificationsOffClicked()
            }
        }, Timber::e))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
