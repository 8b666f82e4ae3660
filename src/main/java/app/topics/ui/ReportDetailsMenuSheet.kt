package app.topics.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import com.dalvitor.mediaportal.R.id.DELETE_BUTTON
import com.dalvitor.mediaportal.R.id.EDIT_BUTTON
import com.dalvitor.mediaportal.R.id.EXPORT_PDF_BUTTON
import com.dalvitor.mediaportal.R.id.SELECT_BUTTON
import com.dalvitor.mediaportal.R.id.SEND_EMAIL_BUTTON
import com.dalvitor.mediaportal.R.id.SHARE_CUSTOM_LINK_BUTTON
import app.newsfeed.adapter.ReportsBottomSheetUiState
import app.newsfeed.adapter.ReportsViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.dalvitor.mediaportal.R

/**
 * Sheet of report actions. Which buttons are enabled follows reportsViewModel.bottomSheetUiState,
 * and each button runs its numbered callback and then dismisses.
 */
class ReportDetailsMenuSheet(private val reportsViewModel: ReportsViewModel) : BottomSheetDialogFragment() {
    private val firstAction: MutableLiveData<(() -> Unit)?> = MutableLiveData()
    private val secondAction: MutableLiveData<(() -> Unit)?> = MutableLiveData()
    private val thirdAction: MutableLiveData<(() -> Unit)?> = MutableLiveData()
    private val fourthAction: MutableLiveData<(() -> Unit)?> = MutableLiveData()
    private val fifthAction: MutableLiveData<(() -> Unit)?> = MutableLiveData()
    private val sixthAction: MutableLiveData<(() -> Unit)?> = MutableLiveData()

    /**
     * Unlike the other sheets, these setters return Unit and cannot be chained. Mapping: first is
     * export PDF, second share custom link, third select, fourth send email, fifth delete, sixth
     * edit.
     */
    fun onFirstAction(action: (() -> Unit)?) { firstAction.n(action) }

    fun onSecondAction(action: (() -> Unit)?) { secondAction.n(action) }

    fun onThirdAction(action: (() -> Unit)?) { thirdAction.n(action) }

    fun onFourthAction(action: (() -> Unit)?) { fourthAction.n(action) }

    fun onFifthAction(action: (() -> Unit)?) { fifthAction.n(action) }

    fun onSixthAction(action: (() -> Unit)?) { sixthAction.n(action) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(0, R.style.bottom_sheet_theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_report_details_menu_bottom_sheet, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listeners are attached only once the matching LiveData holds a value. The observers are
        // tied to viewLifecycleOwner and are removed with the view.
        firstAction.observe(viewLifecycleOwner) { action ->
            requireView().findViewById<MaterialButton>(EXPORT_PDF_BUTTON)?.apply {
                setOnClickListener {
                    action?.invoke()

                    dismiss()
                }
            }
        }

        secondAction.observe(viewLifecycleOwner) { action ->
            requireView().findViewById<MaterialButton>(SHARE_CUSTOM_LINK_BUTTON)?.apply {
                setOnClickListener {
                    action?.invoke()

                    dismiss()
                }
            }
        }

        // The delete button is bound to fifthAction even though it is registered third.
        fifthAction.observe(viewLifecycleOwner) { action ->
            requireView().findViewById<MaterialButton>(DELETE_BUTTON)?.apply {
                setOnClickListener {
                    action?.invoke()

                    dismiss()
                }
            }
        }

        thirdAction.observe(viewLifecycleOwner) { action ->
            requireView().findViewById<MaterialButton>(SELECT_BUTTON)?.apply {
                setOnClickListener {
                    action?.invoke()

                    dismiss()
                }
            }
        }

        fourthAction.observe(viewLifecycleOwner) { action ->
            requireView().findViewById<MaterialButton>(SEND_EMAIL_BUTTON)?.apply {
                setOnClickListener {
                    action?.invoke()

                    dismiss()
                }
            }
        }

        // Every emitted state re-applies the enabled flag and alpha on all six buttons.
        reportsViewModel.bottomSheetUiState.observe(viewLifecycleOwner) {
            onReportStateChanged(it)
        }
    }

    /**
     * An enabled button is shown at full opacity (1f). A disabled one is dimmed to 0.3f and made
     * unclickable, so its look always matches the state.
     */
    private fun onReportStateChanged(state: ReportsBottomSheetUiState) {
        with(state) {
            if (selectItemButton.isEnabled) {
                requireView().findViewById<MaterialButton>(SELECT_BUTTON).alpha = 1f

                requireView().findViewById<MaterialButton>(SELECT_BUTTON).isEnabled = true
            } else {
                requireView().findViewById<MaterialButton>(SELECT_BUTTON).alpha = 0.3f
                requireView().findViewById<MaterialButton>(SELECT_BUTTON).isEnabled = false
            }

            if (exportPdfButton.isEnabled) {
                requireView().findViewById<MaterialButton>(EXPORT_PDF_BUTTON).alpha = 1f

                requireView().findViewById<MaterialButton>(EXPORT_PDF_BUTTON).isEnabled = true
            } else {
                requireView().findViewById<MaterialButton>(EXPORT_PDF_BUTTON).alpha = 0.3f
                requireView().findViewById<MaterialButton>(EXPORT_PDF_BUTTON).isEnabled = false
            }

            if (sendEmailButton.isEnabled) {
                requireView().findViewById<MaterialButton>(SEND_EMAIL_BUTTON).alpha = 1f

                requireView().findViewById<MaterialButton>(SEND_EMAIL_BUTTON).isEnabled = true
            } else {
                requireView().findViewById<MaterialButton>(SEND_EMAIL_BUTTON).alpha = 0.3f
                requireView().findViewById<MaterialButton>(SEND_EMAIL_BUTTON).isEnabled = false
            }

            if (shareCustomLinkButton.isEnabled) {
                requireView().findViewById<MaterialButton>(SHARE_CUSTOM_LINK_BUTTON).alpha = 1f

                requireView().findViewById<MaterialButton>(SHARE_CUSTOM_LINK_BUTTON).isEnabled =
                    true
            } else {
                requireView().findViewById<MaterialButton>(SHARE_CUSTOM_LINK_BUTTON).alpha = 0.3f
                requireView().findViewById<MaterialButton>(SHARE_CUSTOM_LINK_BUTTON).isEnabled =
                    false
            }

            if (editButton.isEnabled) {
                requireView().findViewById<MaterialButton>(EDIT_BUTTON).alpha = 1f

                requireView().findViewById<MaterialButton>(EDIT_BUTTON).isEnabled = true
            } else {
                requireView().findViewById<MaterialButton>(EDIT_BUTTON).alpha = 0.3f
                requireView().findViewById<MaterialButton>(EDIT_BUTTON).isEnabled = false
            }

            if (deleteButton.isEnabled) {
                requireView().findViewById<MaterialButton>(DELETE_BUTTON).alpha = 1f

                requireView().findViewById<MaterialButton>(DELETE_BUTTON).isEnabled = true
            } else {
                requireView().findViewById<MaterialButton>(DELETE_BUTTON).alpha = 0.3f
                requireView().findViewById<MaterialButton>(DELETE_BUTTON).isEnabled = false
            }

            // The edit button's listener is registered here, not in onViewCreated. It is therefore
            // bound only after bottomSheetUiState has emitted at least once.
            sixthAction.observe(viewLifecycleOwner) { action ->
                requireView().findViewById<MaterialButton>(EDIT_BUTTON)?.apply {
                    setOnClickListener {
                        action?.invoke()
                        dismiss()
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Only forwards the view model to the constructor.
         */
        fun create(reportsViewModel: ReportsViewModel) = ReportDetailsMenuSheet(reportsViewModel)
    }
}
