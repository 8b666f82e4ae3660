/*
 * Shows a full-width dialog that asks for one line of text, with an optional message and hint.
 * Chained setters store each value in LiveData. onViewCreated observes those fields with the view
 * lifecycle, so values set before showing are applied once the view exists. Confirm reads the
 * input field, and blank input gets an inline error while the dialog stays open. Otherwise the
 * text goes to the handler and the dialog is dismissed. Cancel runs its handler and dismisses.
 */
package app.topics.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import com.google.android.material.textfield.TextInputEditText
import com.dalvitor.mediaportal.R

class SingleInputDialogFragment : DialogFragment() {

    private val title = MutableLiveData<String>()
    /**
     * Message and hint start as null, so their observers fire as soon as the view is created. A
     * null message hides messageText, and a null hint is skipped.
     */
    private val message = MutableLiveData<String>(null)
    private val hint = MutableLiveData<String>(null)
    /**
     * These fields start with no value, so their observers stay silent until the matching setter
     * runs.
     */
    private val confirmText = MutableLiveData<String>()
    private val cancelText = MutableLiveData<String>()
    private val onConfirm = MutableLiveData<((String?) -> Unit)>()
    private val onCancel = MutableLiveData<(() -> Unit)>()

    fun setHint(hint: String?): SingleInputDialogFragment {
        this.hint.value = hint
        return this
    }

    fun setMessage(message: String?): SingleInputDialogFragment {
        this.message.value = message
        return this
    }

    fun setCancel(cancelText: String?, onCancel: (() -> Unit)?): SingleInputDialogFragment {
        this.cancelText.value = cancelText
        this.onCancel.value = onCancel
        return this
    }

    fun setConfirm(confirmText: String?, onConfirm: ((String?) -> Unit)?): SingleInputDialogFragment {
        this.confirmText.value = confirmText
        this.onConfirm.value = onConfirm
        return this
    }

    /**
     * Unlike the other setters, this one takes a non-null title, so the title cannot be cleared
     * through it.
     */
    fun setTitle(title: String): SingleInputDialogFragment {
        this.title.value = title
        return this
    }

    companion object {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_single_input_dialog, container, false)
    }

    override fun onStart() {
        super.onStart()

        // This runs in onStart because the dialog window exists by then. MATCH_PARENT makes the
        // dialog span the screen width, and WRAP_CONTENT fits its height to the content.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // title
        title.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.titleText)?.apply {
                text = it
            }
        }

        // message
        message.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.messageText)?.apply {
                if (it == null) {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                    text = it
                }
            }
        }

        // hint
        hint.observe(viewLifecycleOwner) {
            // A null hint is skipped, so the field keeps any hint from the layout.
            if (it == null) return@observe

            requireView().findViewById<TextInputEditText>(R.id.inputField)!!.setHint(it)
        }

        // confirm text
        confirmText.observe(viewLifecycleOwner) {
            if (it == null) return@observe

            requireView().findViewById<Button>(R.id.confirmButton)?.apply {
                text = it
            }
        }

        //confirm handler
        onConfirm.observe(viewLifecycleOwner) { handler ->
            requireView().findViewById<Button>(R.id.confirmButton)?.apply {
                setOnClickListener {
                    // The field is read at click time, so the handler gets the text as typed at
                    // that moment, not when the handler was set.
                    val editText = requireView().findViewById<TextInputEditText>(R.id.inputField)!!
                    val input = editText.text.toString()
                    // isBlank counts whitespace-only input as empty. "   " shows the error and the
                    // dialog stays open, while " ab " passes the test and goes to the handler
                    // untrimmed.
                    if (input.isBlank()) {
                        editText.error = "Required"
                        return@setOnClickListener
                    }
                    // A null handler still reaches dismiss().
                    handler?.invoke(input)
                    dismiss()
                }
            }
        }

        // cancel text
        cancelText.observe(viewLifecycleOwner) {
            // A null cancel text leaves the button visible with its earlier text. It is not
            // hidden.
            if (it == null) return@observe

            requireView().findViewById<Button>(R.id.cancelButton)?.apply {
                text = it
            }
        }

        //cancel handler
        onCancel.observe(viewLifecycleOwner) { handler ->
            requireView().findViewById<Button>(R.id.cancelButton)?.apply {
                // A null handler still reaches dismiss().
                setOnClickListener {
                    handler?.invoke()
                    dismiss()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
