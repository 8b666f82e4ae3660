/*
 * Shows a bottom sheet with one remove button that runs a caller-supplied callback and then closes
 * the sheet. The callback waits in a LiveData, so setOnRemoveListener may be called before the
 * view exists; the observer set in onViewCreated wires the button once the view is there.
 */
package app.topics.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.dalvitor.mediaportal.R

class RemoveRecipientBottomSheet : BottomSheetDialogFragment() {
    /**
     * Starts with no value; if no listener is ever set, the observer never fires and the button
     * gets no click handler.
     */
    private val removeAction = MutableLiveData<(() -> Unit)?>()

    companion object {}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.bottom_sheet_theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_bottom_sheet_remove_recipient, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MaterialButton>(R.id.btnRemove).setText(R.string.remove)
        removeAction.observe(viewLifecycleOwner) { onRemove ->
            requireView().findViewById<MaterialButton?>(R.id.btnRemove)
                ?.setOnClickListener {
                    onRemove?.invoke()
                    // Closes the sheet even when the stored callback is null.
                    dismiss()
                }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns this so the call can be chained.
     */
    fun setOnRemoveListener(onRemove: () -> Unit): RemoveRecipientBottomSheet {
        removeAction.value = onRemove
        return this
    }
}
