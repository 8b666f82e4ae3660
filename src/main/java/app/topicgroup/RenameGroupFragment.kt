/*
 * Shows a dialog for renaming a topic group, taking the current name and group id from its
 * arguments. onCreateDialog inflates the layout, seeds the view model's keyword with that name,
 * subscribes to view-model streams, then builds the AlertDialog. Inflation must come first because
 * the observers and the builder both read rootView. Each text edit is passed to the view model as
 * the keyword, and Save closes the dialog and asks the view model to save the group by id. The
 * outcome comes back through messageEvent to onRenameResult, while two state streams enable or
 * disable Save.
 */
package app.topicgroup

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import app.feed.report.BaseFragment
import app.topics.TopicViewModel
import app.util.Event
import app.util.Resource
import com.google.android.material.textfield.TextInputEditText
import com.dalvitor.mediaportal.R

class RenameGroupFragment : BaseFragment(){

    private lateinit var rootView : View
    /**
     * Scoped to this fragment and built with the factory from BaseFragment, so each opening of the
     * dialog gets its own instance.
     */
    private val viewModel : TopicViewModel by viewModels { viewModelFactory }

    /**
     * Set by the host before showing the dialog; while it is null, rename results are received and
     * dropped.
     */
    var onRenameResult: ((Resource<String>) -> Unit)? = null

    companion object {
        private const val TAG = "RenameGroupFragment"
        private const val ARG_TOPIC_GROUP_ID = "topic_group_id"
        private const val ARG_TOPIC_GROUP_NAME = "topic_group_name"

        fun newInstance(topicGroupId: Int, name: String): RenameGroupFragment {
            val args = Bundle()
            args.putInt(topicGroupIdKey, topicGroupId)
            args.putString(topicGroupNameKey, name)
            val fragment = RenameGroupFragment()
            fragment.arguments = args

            return fragment
        }

        /**
         * Public aliases so callers can read the same argument keys and tag that newInstance and
         * this class use.
         */
        val tagName = TAG

        val topicGroupIdKey = ARG_TOPIC_GROUP_ID

        val topicGroupNameKey = ARG_TOPIC_GROUP_NAME

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        rootView = inflateRootView()
        // Gives the view model the original name before any edit arrives, so saving unchanged text
        // still has a keyword; this is null if the argument is absent.
        viewModel.setKeyword(arguments?.getString(ARG_TOPIC_GROUP_NAME))
        observeViewModel()
        return buildRenameDialog()
    }

    private fun inflateRootView(): View {
        // With no parent, the view is attached only when the builder sets it as the dialog's
        // content.
        return layoutInflater.inflate(R.layout.fragment_rename_group, null, false)
    }

    private fun buildRenameDialog(): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        builder.setView(rootView)
        val groupNameInput = rootView.findViewById<TextInputEditText>(R.id.etGroupRename)
        groupNameInput.setText(arguments?.getString(ARG_TOPIC_GROUP_NAME))
        rootView.findViewById<TextView>(R.id.btnCancel).setOnClickListener { onCancelClick(it) }
        rootView.findViewById<TextView>(R.id.btnSave).setOnClickListener { onSaveClick(it) }
        rootView.findViewById<TextView>(R.id.etGroupRename).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Runs on every edit, including the initial setText, so the view model's keyword
                // always follows the field.
                viewModel.onKeywordChanged(s)
            }

        })
        return builder.create()
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onSaveClick(view: View) {
        dismiss()
        arguments?.let {
            // Bundle.getInt yields 0 when the key is missing, so a fragment built without
            // newInstance saves id 0.
            val topicGroupId : Int = it.getInt(ARG_TOPIC_GROUP_ID)
            viewModel.saveTopicGroup(topicGroupId)
        }
    }

    private fun observeViewModel() {
        viewModel.topicLeaveState.observe(this, Observer { isBusy: Event<Boolean> ->
            if (!isBusy.hasBeenHandled) {
                // Only events not yet handled change the button, and nothing here marks them
                // handled.
                rootView.findViewById<TextView>(R.id.btnSave).isEnabled = false
            }
        })
        viewModel.topicDeleteState.observe(this, Observer { isBusy: Event<Boolean> ->
            if (!isBusy.hasBeenHandled) {
                rootView.findViewById<TextView>(R.id.btnSave).isEnabled = true
            }
        })
        // Unlike the button observers, no handled check here: every emission, including a replayed
        // one, reaches the callback. The result arrives after the dialog is dismissed, so the
        // activity owns this observer, and the one left by an earlier opening is removed first.
        viewModel.messageEvent.removeObservers(requireActivity())
        viewModel.messageEvent.observe(requireActivity(), Observer { response: Resource<String>
            ->
            onRenameResult?.invoke(response)
        })
    }

    /**
     * The dialog's window exists only after creation, so its size is set here and not in
     * onCreateDialog.
     */
    override fun onStart() {
        super.onStart()
        val width = -1
        val height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog?.window?.setLayout(width,height)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Names the same layout that inflateRootView loads for the dialog.
     */
    override val layoutId: Int
        get() = R.layout.fragment_rename_group
}
