/*
 * Shows a full-height bottom sheet where the user toggles the PDF and email export options, hands
 * them to a ReportPickerListener and follows the email send status. onCreateDialog inflates the
 * layout into rootView and wires every listener. The progress helpers reach rootView through safe
 * calls, so status updates that arrive before it exists change nothing. Status comes in through
 * onReportSelected. A success starts a three-second CountDownTimer that hides the progress panel,
 * and that single timer is cancelled on each new sending or sent state and on cancel.
 */
package export.state

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.util.makeGone
import app.util.makeVisible
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.presentation.main.saved.SavedReportFragment
import kotlinx.android.synthetic.main.bottom_sheet_dialog_export_options.view.*

class EmailExportBottomSheet(private var context: Context,
                             private val userEmail: String,
                             private val emailExportReportState: SavedReportFragment.SendStatus?,
                             private var onExportSelectOptionListener: ReportPickerListener) :
    BottomSheetDialogFragment(), ReportSelectionListener {

    val viewCache = mutableMapOf<Int, View>()
    private var rootView: View? = null
    lateinit var bottomSheetDialog: BottomSheetDialog
    private var pdfFormat = SavedReportFragment.ExportOption.PDF
    private var emailFormat = SavedReportFragment.ExportOption.EMAIL
    // The pending hide timer from showSentState, or null; it is cancelled before any replacement
    // and on cancel.
    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.bottom_sheet_theme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        bottomSheetDialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        rootView = View.inflate(context, R.layout.bottom_sheet_dialog_export_options, null)
        bottomSheetDialog.apply {
            setContentView(rootView!!)
            rootView?.apply {
                toolbar.title = getString(R.string.choose_fromat)
                toolbar.setNavigationIcon(R.drawable.ic_cross_grey_active)
                shareEmailAddress.text = userEmail
                // Both options start unselected each time the dialog is created, whatever flags
                // they carried before.
                pdfFormat.isSelected = false
                emailFormat.isSelected = false

                // This listener is set on the dialog, not the view. Once the dialog shows, the
                // container with id design_bottom_sheet is stretched to MATCH_PARENT and forced to
                // expanded, so the sheet does not open at peek height.
                setOnShowListener { dialog ->
                    val bottomSheet = bottomSheetDialog
                        .findViewById<View>(R.id.design_bottom_sheet)

                    if (bottomSheet != null) {
                        setFullHeight(bottomSheet)
                        bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }

                // Each tap flips the PDF flag and its check icon together, then checks the button
                // again. With PDF on and email off the button is enabled; tapping PDF again
                // disables it.
                pdfLayout.setOnClickListener {
                    if (!pdfFormat.isSelected) {
                        pdfFormat.isSelected = true
                        pdf_check_icon.makeVisible()
                    } else {
                        pdfFormat.isSelected = false
                        pdf_check_icon.makeGone()
                    }

                    updateExportButton(export_button)
                }

                emailLayout.setOnClickListener {
                    if (!emailFormat.isSelected) {
                        emailFormat.isSelected = true
                        email_check_icon.makeVisible()
                    } else {
                        emailFormat.isSelected = false
                        email_check_icon.makeGone()
                    }

                    updateExportButton(export_button)
                }


                export_button.setOnClickListener {
                    // Both options are always passed; the listener tells the chosen ones apart by
                    // isSelected.
                    onExportSelectOptionListener.onReportsChosen(pdfFormat, emailFormat)
                }
                toolbar.setNavigationOnClickListener { bottomSheetDialog.cancel() }
                // Applies the status given at construction, so a sheet opened mid-send shows the
                // sending or sent panel at once.
                emailExportReportState?.let { onReportSelected(it) }
            }
        }
        return bottomSheetDialog
    }

    // Stopping the timer first keeps a pending onFinish from touching the panel after dismissal;
    // the listener is then told of the cancel.
    override fun onCancel(dialog: DialogInterface) {
        countDownTimer?.cancel()
        onExportSelectOptionListener.onCancel()
        super.onCancel(dialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    fun clearViews() {
        viewCache.clear()
    }

    // INITIAL and FAILED both just hide the panel; only SENDING and SUCCESS show it, with the
    // spinner or the check icon.
    override fun onReportSelected(emailExportState: SavedReportFragment.SendStatus) {

        when (emailExportState) {
            SavedReportFragment.SendStatus.INITIAL -> {
                hideProgress()
            }
            SavedReportFragment.SendStatus.SENDING -> {
                showSendingState(context)
            }
            SavedReportFragment.SendStatus.FAILED -> {
                hideProgress()
            }
            SavedReportFragment.SendStatus.SUCCESS -> {
                showSentState(context)
            }
        }
    }

    private fun setFullHeight(view: View) {
        val layoutParams = view.layoutParams

        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT

        view.layoutParams = layoutParams
    }

    private fun updateExportButton(button: Button) {
        // Enabled when at least one format is selected; with neither selected, export cannot be
        // pressed.
        button.isEnabled = pdfFormat.isSelected || emailFormat.isSelected
    }

    private fun hideProgress() {
        rootView?.sendEmailProgressLayout?.makeGone()
    }

    private fun showSendingState(context: Context) {
        // Cancelling an earlier success timer keeps it from hiding the panel while a new send is
        // in progress.
        countDownTimer?.cancel()
        rootView?.sendEmailProgressLayout?.sendProgressBar?.makeVisible()
        rootView?.sendEmailProgressLayout?.sendCheckedIcon?.makeGone()
        rootView?.sendEmailProgressLayout?.sendEmailLabel?.text = context.getString(R.string.email_sending)

        rootView?.sendEmailProgressLayout?.makeVisible()
    }

    private fun showSentState(context: Context) {
        rootView?.sendEmailProgressLayout?.makeVisible()
        rootView?.sendEmailProgressLayout?.sendProgressBar?.makeGone()
        rootView?.sendEmailProgressLayout?.sendCheckedIcon?.makeVisible()
        rootView?.sendEmailProgressLayout?.sendEmailLabel?.text = context.getString(R.string.email_sent)

        // Only onFinish acts: it hides the panel 3000 ms after start, and the 1000 ms ticks do
        // nothing.
        val sentTimer = object : CountDownTimer(3000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                rootView?.sendEmailProgressLayout?.makeGone()
            }
        }

        countDownTimer?.cancel()
        countDownTimer = sentTimer.start()
    }


}
