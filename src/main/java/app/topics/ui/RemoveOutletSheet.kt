/*
 * Bottom sheet with one action button whose click runs a caller-supplied confirm callback and then
 * closes the sheet; cancelling runs a separate callback. Both callbacks are kept in LiveData so
 * they can be set before the view exists. The confirm observer binds the button once the view is
 * created, and onCancel reads the cancel callback.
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

class RemoveOutletSheet(private val text : String? = null) : BottomSheetDialogFragment() {
    companion object

    private val confirmAction : MutableLiveData<(() -> Unit)?> = MutableLiveData()
    private val cancelAction : MutableLiveData<(() -> Unit)?> = MutableLiveData()

    fun setOnCancelAction(block: () -> Unit): RemoveOutletSheet {
        cancelAction.value = block
        return this
    }
    fun setOnConfirmAction(block: () -> Unit) : RemoveOutletSheet{
        confirmAction.value = block
        return this
    }

    /**
     * Runs for a cancel such as a back press or an outside tap, not for the dismiss after
     * confirming, so confirming does not run the cancel callback.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        cancelAction.value?.invoke()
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
            R.layout.dialog_bottom_sheet_remove_media_outlet,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null or empty text keeps the button label from the layout.
        if(!text.isNullOrEmpty()){
            requireView().findViewById<MaterialButton>(R.id.removeOutletButton).apply {
                text = this@RemoveOutletSheet.text
            }
        }

        // Sets the click listener again whenever a new confirm callback is set, so the latest one
        // is used; a null value makes the click only dismiss.
        confirmAction.observe(viewLifecycleOwner) {confirm ->
            requireView().findViewById<MaterialButton>(R.id.removeOutletButton)?.apply {
                setOnClickListener {
                    confirm?.invoke()
                    this@RemoveOutletSheet.dismiss()
                }
            }
        }
    }
}
