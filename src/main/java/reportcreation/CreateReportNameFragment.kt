/*
 * Collects the report name during report creation and checks it against the shared
 * ReportsViewModel. Each text change writes the trimmed name into the draft and sets
 * nameValidityState to true when the name is non-empty and already used by a report. The keyboard
 * Next action checks the name again: a duplicate shows an inline error, and any other name sets
 * reportDataProgressState to move on. The text and editor listeners are attached in onResume, and
 * the subscription is kept in stopDisposables. onStart hides the action bar and the bottom
 * navigation.
 */
package reportcreation

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.activityViewModels
import app.base.BaseFragment
import app.newsfeed.adapter.ReportsViewModel
import app.util.makeGone
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.dalvitor.mediaportal.R
import com.jakewharton.rxbinding3.widget.textChanges

class CreateReportNameFragment : BaseFragment() {

    /**
     * Scoped to the activity, so the draft and states are the same instance the template fragment
     * reads through the same delegate.
     */
    private val viewModel: ReportsViewModel by activityViewModels { viewModelFactory }

    override val layoutId: Int get() = R.layout.fragment_create_report_name

    private val supportActivity: AppCompatActivity by lazy {
        activity as AppCompatActivity
    }

    /**
     * Undoes showNameError by removing the message and the trailing error icon, and also zeroes
     * the padding of the layout's internal error TextView.
     */
    private fun clearInputError() {
        val flInputName = requireView().findViewById<TextInputLayout>(R.id.flInputName)
        flInputName.error = null
        val etInputName = requireView().findViewById<TextInputEditText>(R.id.etReportName)
        etInputName.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, 0, 0
        )
        flInputName.findViewById<TextView>(R.id.textinput_error).setPadding(0, 0, 0, 0)
    }

    private fun showNameError(message: String) {
        val flInputName = requireView().findViewById<TextInputLayout>(R.id.flInputName)
        flInputName.error = message
        val etInputName = requireView().findViewById<TextInputEditText>(R.id.etReportName)
        etInputName.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, R.drawable.ic_error, 0
        )
    }

    /**
     * Acts only on IME_ACTION_NEXT and returns true to consume it. Any other action returns false,
     * so the default editor handling still runs.
     */
    private fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            val reportName =
                requireView().findViewById<TextInputEditText>(R.id.etReportName).text.toString()
                    .trim()
            // A duplicate keeps the user on this screen with the error shown. In that case
            // nameValidityState is true, matching what the text-change subscriber sets.
            if (viewModel.hasReportWithTitle(reportName)) {
                showNameError(getString(R.string.error_report_name_already_exists))
                viewModel.nameValidityState.value = true
            } else {
                // Otherwise the name is accepted: the progress flag signals the next step, and the
                // duplicate flag is cleared.
                viewModel.reportDataProgressState.value = true
                viewModel.nameValidityState.value = false
            }

            return true
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        val etInputName = requireView().findViewById<TextInputEditText>(R.id.etReportName)
        etInputName.hint = getString(R.string.input_placeholder_report_name)
        // RxBinding's textChanges emits the current text as soon as it is subscribed, so the draft
        // title and flag are refreshed on every resume, not only after typing.
        val nameChangeObservable = etInputName.textChanges()
        stopDisposables.add(
            nameChangeObservable
                .subscribe(
                    {
                        clearInputError()
                        val reportName = etInputName.text.toString().trim()
                        // The title is written into the existing draft object only if there is
                        // one; a null draft is skipped without error.
                        viewModel.reportDraft.value?.reportTitle = reportName
                        // Example: typing "Weekly" while a report titled "Weekly" exists sets
                        // true, and clearing the field sets false whatever hasReportWithTitle
                        // returns.
                        viewModel.nameValidityState.value =
                            viewModel.hasReportWithTitle(reportName) && reportName.isNotEmpty()

                    },
                    {
                        // An error ends the subscription, so later typing no longer updates the
                        // draft until the next onResume subscribes again.
                        clearInputError()
                    }
                )
        )
        etInputName.setOnEditorActionListener { v, actionId, event ->
            onEditorAction(v, actionId, event)
        }
    }


    override fun onStart() {
        super.onStart()
        // Hides the action bar and bottom navigation; the activity shows them again for the next screen.
        supportActivity.supportActionBar?.hide()
        supportActivity.findViewById<BottomNavigationView>(R.id.bottom_nav).makeGone() // make bottom navigation view gone
    }

}
