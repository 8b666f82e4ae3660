/*
 * Shows a bottom-sheet confirmation with an optional title and an optional cancel button. Callers
 * chain setTitle, setConfirm and setCancel, which store values in LiveData fields. onViewCreated
 * observes each field with the view lifecycle, so values set before the sheet is shown are applied
 * once its view exists, and later calls update the view already on screen. A confirm or cancel
 * click runs the stored handler and then dismisses the sheet.
 */
package app.topics.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.dalvitor.mediaportal.R

class BottomConfirmDialogFragment : BottomSheetDialogFragment() {
    /**
     * Each field starts with no value, so its observer does not fire until a setter runs. The
     * setters assign value, which LiveData requires on the main thread.
     */
    private val title = MutableLiveData<String>()
    private val confirmText = MutableLiveData<String>()
    private val cancelText = MutableLiveData<String>()
    private val onConfirm = MutableLiveData<(() -> Unit)>()
    private val onCancel = MutableLiveData<(() -> Unit)>()

    /**
     * Null text hides the cancel button. The handler is stored separately, so null handler with
     * non-null text gives a button that only dismisses.
     */
    fun setCancel(cancelText: String?, onCancel: (() -> Unit)?): BottomConfirmDialogFragment {
        this.cancelText.value = cancelText
        this.onCancel.value = onCancel
        return this
    }

    fun setConfirm(confirmText: String?, onConfirm: (() -> Unit)?): BottomConfirmDialogFragment {
        this.confirmText.value = confirmText
        this.onConfirm.value = onConfirm
        return this
    }

    fun setTitle(title: String?): BottomConfirmDialogFragment {
        this.title.value = title
        return this
    }

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle takes effect only before the dialog is built, so it runs here in onCreate and
        // not after the view exists.
        setStyle(
            STYLE_NORMAL,
            R.style.bottom_sheet_theme
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bottom_confirm_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If setTitle is never called, this observer never fires and titleText keeps the
        // visibility set in the layout.
        title.observe(viewLifecycleOwner) {
            if (it == null)
                requireView().findViewById<TextView>(R.id.titleText).visibility = View.GONE
            else{
                requireView().findViewById<TextView>(R.id.titleText).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.titleText).text = it
            }

        }

        confirmText.observe(viewLifecycleOwner) {
            // Null is skipped, so the button keeps its earlier or layout text rather than being
            // hidden.
            if (it == null) return@observe

            requireView().findViewById<MaterialButton>(R.id.confirmButton)?.apply {
                text = it
            }
        }

        // Each new handler replaces the earlier click listener. A null handler still reaches dismiss().
        onConfirm.observe(viewLifecycleOwner) {
            requireView().findViewById<MaterialButton>(R.id.confirmButton)?.apply {
                setOnClickListener { view ->
                    it?.invoke()
                    dismiss()
                }
            }
        }

        cancelText.observe(viewLifecycleOwner) {
            // Unlike the confirm button, null text hides the cancel button instead of keeping its
            // earlier label.
            if(it==null)requireView().findViewById<MaterialButton>(R.id.cancelButton).visibility = View.GONE
            else{
                requireView().findViewById<MaterialButton>(R.id.cancelButton).visibility = View.VISIBLE
                requireView().findViewById<MaterialButton>(R.id.cancelButton)?.apply {
                    text = it
                }
            }

        }

        // As with onConfirm, each new handler replaces the click listener, and a null handler
        // still dismisses.
        onCancel.observe(viewLifecycleOwner) {
            requireView().findViewById<MaterialButton>(R.id.cancelButton)?.apply {
                setOnClickListener { view ->
                    it?.invoke()
                    dismiss()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
