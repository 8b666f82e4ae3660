/*
 * Offers three permission buttons in a bottom sheet, each running a caller-supplied callback and
 * then dismissing the sheet. Callers chain the setters before showing it, and each setter stores
 * its callback in a LiveData. onViewCreated observes all three against the view lifecycle, so a
 * click listener is attached only once the view starts and only for callbacks that were set. A
 * button whose callback was never set gets no listener.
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

class SharePermissionSheet : BottomSheetDialogFragment() {

    private val primaryAction = MutableLiveData<(() -> Unit)>()
    private val secondaryAction = MutableLiveData<(() -> Unit)?>()
    private val tertiaryAction = MutableLiveData<(() -> Unit)>()

    /**
     * Returns this so calls can be chained. Setting the value writes the LiveData directly, which
     * must happen on the main thread.
     */
    fun setPrimaryAction(action: () -> Unit): SharePermissionSheet {
        primaryAction.value = action
        return this
    }
    fun setTertiaryAction(action: () -> Unit): SharePermissionSheet {
        tertiaryAction.value = action
        return this
    }
    fun setSecondaryAction(action: () -> Unit): SharePermissionSheet {
        secondaryAction.value = action
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.bottom_sheet_theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View
    {
        return inflater.inflate(R.layout.fragment_share_member_permission_bottom_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setting a callback again while the view is live replaces the button's click listener
        // with one for the new callback.
        primaryAction.observe(viewLifecycleOwner) { action ->
            requireView().findViewById<MaterialButton>(R.id.btnCanEdit)?.setOnClickListener {
                action?.invoke()
                this.dismiss()
            }
        }
        tertiaryAction.observe(viewLifecycleOwner) { action ->
            requireView().findViewById<MaterialButton>(R.id.btnRsvpOnly)?.setOnClickListener {
                action?.invoke()
                this.dismiss()
            }
        }

        secondaryAction.observe(viewLifecycleOwner) { action ->
            requireView().findViewById<MaterialButton>(R.id.btnInviteOnly)?.setOnClickListener {
                action?.invoke()
                this.dismiss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
