/*
 * Bottom sheet with a confirm button that runs a caller callback and then closes the sheet, plus a
 * callback that runs on every dismissal. The confirm callback is kept in LiveData and bound to the
 * button once the view exists, while the dismiss callback is a plain field read in onDismiss.
 */
package app.topics.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.dalvitor.mediaportal.R

/**
 * The default true leaves the confirm button disabled unless the caller passes false.
 */
class ReportSelectionSheet(private val isReportsListEmpty: Boolean = true) : BottomSheetDialogFragment() {
    companion object

    private val confirmAction : MutableLiveData<(() -> Unit)?> = MutableLiveData()
    private var dismissAction: (() -> Unit)? = null


    fun setOnDismissAction(block: () -> Unit){
        dismissAction = block
    }
    
    /**
     * Unlike setOnDismissAction, this can be called after the view exists and binds the button
     * again.
     */
    fun setOnConfirmAction(block: () -> Unit) {
        confirmAction.value = block
    }


    /**
     * Fires for any close, including the one after confirming, so a confirm runs the confirm
     * callback first and then this one.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissAction?.invoke()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setStyle(
            STYLE_NORMAL,
            R.style.bottom_sheet_theme
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_report_selection_menu_bottom_sheet,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MaterialButton>(R.id.reportConfirmButton).isEnabled = !isReportsListEmpty

        confirmAction.observe(viewLifecycleOwner) { confirm ->
            requireView().findViewById<MaterialButton>(R.id.reportConfirmButton)?.apply {
                setOnClickListener {
                    confirm?.invoke()
                    this@ReportSelectionSheet.dismiss()
                }
            }
        }
    }
}
