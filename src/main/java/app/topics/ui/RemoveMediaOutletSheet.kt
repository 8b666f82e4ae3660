/*
 * Shows a bottom sheet with one remove button whose click runs a caller-supplied callback and then
 * closes the sheet. The callback is kept in a LiveData, so it can be set before or after the view
 * exists, because the observer in onViewCreated receives the latest value.
 */
package app.topics.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.dalvitor.mediaportal.R

class RemoveMediaOutletSheet : BottomSheetDialogFragment() {
    private val removeAction: MutableLiveData<(() -> Unit)?> = MutableLiveData()

    /**
     * Returns the sheet so this call can be chained. Setting a LiveData value this way must happen
     * on the main thread.
     */
    fun onRemoveAction(action: (() -> Unit)?) = apply { removeAction.value = action }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(0, R.style.bottom_sheet_theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.dialog_bottom_sheet_remove_media_outlet, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MaterialButton>(R.id.removeOutletButton).setText(R.string.remove_contact)

        // If no action was ever set, this observer never fires and the button keeps no click
        // listener. A null action makes the click only dismiss the sheet.
        removeAction.observe(viewLifecycleOwner) { action ->
            requireView().findViewById<MaterialButton>(R.id.removeOutletButton)?.apply {
                setOnClickListener {
                    action?.invoke()

                    dismiss()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
