/*
 * Shows a bottom sheet with a single button whose click is reported to an optional ActionListener.
 * onCreate applies the sheet theme, onCreateView inflates the layout, and onViewCreated wires the
 * button. The sheet does not dismiss itself when the button is clicked.
 */
package app.topics.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.dalvitor.mediaportal.R

class ReportsActionSheet(
    private val isEmptyFeeds: Boolean = true,
    private var listener: ActionListener? = null
) : BottomSheetDialogFragment() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.bottom_sheet_theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View
    {
        return inflater.inflate(R.layout.fragment_reports_action_menu_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener is read at click time, so if it is null the click does nothing.
        requireView().findViewById<MaterialButton>(R.id.btnDefault).setOnClickListener {
            listener?.onAction()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface ActionListener{
        fun onAction()
    }

    companion object
}
