/*
 * Shows a bottom sheet with one button that runs a caller-supplied callback and then dismisses the
 * sheet. The button is disabled when the constructor flag is true, which is its default. The
 * callback is set through the chained setter, before or after showing, and kept in LiveData until
 * it is bound to the button once the view lifecycle starts.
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

class TopicSelectionSheet (private val isTopicsListEmpty: Boolean = true
): BottomSheetDialogFragment() {

    private val primaryAction = MutableLiveData<(() -> Unit)>()

    fun setPrimaryAction(action: () -> Unit):TopicSelectionSheet{
        primaryAction.value = action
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
        return inflater.inflate(R.layout.fragment_topic_selection_menu_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MaterialButton>(R.id.btnMyOwnTopic).isEnabled = !(isTopicsListEmpty)

        primaryAction.observe(viewLifecycleOwner) { action ->
            requireView().findViewById<MaterialButton>(R.id.btnMyOwnTopic)?.setOnClickListener {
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
