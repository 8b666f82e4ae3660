/*
 * Shows a topic menu whose add-newsfeed, edit-homepage, edit-topic and leave buttons each run a
 * LiveData-held callback and then dismiss the sheet. The topic's isAdministrator flag and the
 * isEmptyFeeds flag are both fixed at construction, and they adjust the buttons in onViewCreated
 * before the callbacks are bound. Callbacks can be set before or after the view exists, since each
 * observer receives the latest value.
 */
package app.topics.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import com.dalvitor.mediaportal.R.id.ADD_NEWSFEED_BUTTON
import com.dalvitor.mediaportal.R.id.EDIT_HOMEPAGE
import com.dalvitor.mediaportal.R.id.EDIT_TOPIC_BUTTON
import com.dalvitor.mediaportal.R.id.LEAVE_BUTTON
import app.util.makeGone
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.Topic

class TopicActionMenuSheet(private val topic: Topic, private val isEmptyFeeds: Boolean) : BottomSheetDialogFragment() {
    private val primaryAction: MutableLiveData<(() -> Unit)?> = MutableLiveData()
    private val secondaryAction: MutableLiveData<(() -> Unit)?> = MutableLiveData()
    private val editAction: MutableLiveData<(() -> Unit)?> = MutableLiveData()
    private val leaveAction: MutableLiveData<(() -> Unit)?> = MutableLiveData()

    /**
     * Each setter returns the sheet so calls can be chained. A null action leaves its button only
     * dismissing the sheet.
     */
    fun onLeaveAction(action: (() -> Unit)?) = apply { leaveAction.value = action }
    fun onEditAction(action: (() -> Unit)?) = apply { editAction.value = action }
    fun onSecondaryAction(action: (() -> Unit)?) = apply { secondaryAction.value = action }
    fun onPrimaryAction(action: (() -> Unit)?) = apply { primaryAction.value = action }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(0, R.style.bottom_sheet_theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_topic_action_menu_bottom_sheet, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Administrators keep the layout's own leave text and the edit button. Only
        // non-administrators get the leave_topic text and have the edit button passed to makeGone.
        if (!topic.isAdministrator) {
            (requireView().findViewById<MaterialButton>(EDIT_TOPIC_BUTTON)).makeGone()
            requireView().findViewById<MaterialButton>(LEAVE_BUTTON).text = resources.getString(R.string.leave_topic)
        }

        // The button is disabled without dimming, unlike in ReportDetailsMenuSheet. With
        // isEmptyFeeds true, it stays at full opacity but ignores clicks, so primaryAction cannot
        // run.
        requireView().findViewById<MaterialButton>(ADD_NEWSFEED_BUTTON).isEnabled = !isEmptyFeeds

        // Each observer is tied to viewLifecycleOwner, so bindings end with this view. A new
        // action value replaces the button's previous listener.
        primaryAction.observe(viewLifecycleOwner) { action ->
            requireView().findViewById<MaterialButton>(ADD_NEWSFEED_BUTTON)?.apply {
                setOnClickListener {
                    action?.invoke()
                    dismiss()
                }
            }
        }
        secondaryAction.observe(viewLifecycleOwner) { action ->
            requireView().findViewById<MaterialButton>(EDIT_HOMEPAGE)?.apply {
                setOnClickListener {
                    action?.invoke()
                    dismiss()
                }
            }
        }
        // This binding is made regardless of the administrator check above.
        editAction.observe(viewLifecycleOwner) { action ->
            requireView().findViewById<MaterialButton>(EDIT_TOPIC_BUTTON)?.apply {
                setOnClickListener {
                    action?.invoke()
                    dismiss()
                }
            }
        }
        leaveAction.observe(viewLifecycleOwner) { action ->
            requireView().findViewById<MaterialButton>(LEAVE_BUTTON)?.apply {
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
