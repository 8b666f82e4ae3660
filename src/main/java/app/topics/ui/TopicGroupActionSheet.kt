/*
 * Presents a bottom sheet with three option buttons, each running a caller-supplied callback and
 * then closing the sheet. The constructor flag disables the first option when it is true, which is
 * the default, so callers must pass false to make that option tappable. The chained setters store
 * callbacks in LiveData, and observers registered in onViewCreated bind them to buttons once the
 * view lifecycle starts.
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

class TopicGroupActionSheet (private val isEmptyFeeds: Boolean = true
): BottomSheetDialogFragment(){

    private val primaryAction = MutableLiveData<(() -> Unit)>()
    private val secondaryAction = MutableLiveData<(() -> Unit)?>()
    private val tertiaryAction = MutableLiveData<(() -> Unit)>()

    /**
     * Callbacks may be set before the sheet is shown, because the observer picks up the latest
     * value when the view starts.
     */
    fun setTertiaryAction(action: () -> Unit):TopicGroupActionSheet{
        tertiaryAction.value = action
        return this
    }

    fun setSecondaryAction(action: () -> Unit):TopicGroupActionSheet{
        secondaryAction.value = action
        return this
    }

    fun setPrimaryAction(action: () -> Unit):TopicGroupActionSheet{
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
        return inflater.inflate(R.layout.fragment_topic_group_action_menu_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A disabled first button never receives clicks, even after its observer attaches a
        // listener.
        requireView().findViewById<MaterialButton>(R.id.btnOption1).isEnabled = !(isEmptyFeeds)

        // Primary maps to btnOption1, secondary to btnOption2 and tertiary to btnOption3. The
        // order of the setters above does not matter.
        primaryAction.observe(viewLifecycleOwner) { action ->
            requireView().findViewById<MaterialButton>(R.id.btnOption1)?.setOnClickListener {
                action?.invoke()
                this.dismiss()
            }
        }

        secondaryAction.observe(viewLifecycleOwner) { action ->
            requireView().findViewById<MaterialButton>(R.id.btnOption2)?.setOnClickListener {
                action?.invoke()
                this.dismiss()
            }
        }

        tertiaryAction.observe(viewLifecycleOwner) { action ->
            requireView().findViewById<MaterialButton>(R.id.btnOption3)?.setOnClickListener {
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
