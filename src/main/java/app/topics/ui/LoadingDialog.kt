/*
 * Shows a modal sized to its content with an optional title, and lets dismissal be requested at
 * any lifecycle point. The title is held in LiveData, and the view observer applies it once the
 * view exists, so setTitle works before or after show. dismiss, show and onResume share
 * pendingDismiss: a dismiss while not resumed is recorded and carried out on the next resume.
 */
package app.topics.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import com.dalvitor.mediaportal.R

class LoadingDialog : DialogFragment() {
    companion object

    /**
     * Returns this so calls can be chained; null hides the title row. LiveData value must be set
     * on the main thread.
     */
    fun setTitle(title : String?): LoadingDialog {
        titleData.value = title
        return this
    }

    private val titleData : MutableLiveData<String?> = MutableLiveData(null)

    private var pendingDismiss = false

    /**
     * Calls made while the fragment is not resumed are deferred until it resumes.
     */
    override fun dismiss() {
        if(isResumed){
            pendingDismiss = false
            super.dismiss()
        } else {
            pendingDismiss = true
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // A dismiss made while the dialog was not shown does not close the next showing.
        pendingDismiss = false
        super.show(manager, tag)
    }

    override fun onResume() {
        super.onResume()
        if(pendingDismiss){
            pendingDismiss = false
            // Calls the base dismiss directly, bypassing the deferral check in the override.
            super.dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_loading_dialog, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Sizes the window to the inflated layout in both directions. This runs in onStart because
        // the dialog window exists by then.
        this.dialog?.window?.apply {
            setLayout(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.titleData.observe(viewLifecycleOwner){
            if(it != null){
                requireView().findViewById<TextView>(R.id.loadingTitle).apply {
                    visibility = View.VISIBLE
                    text = it
                }
            } else {
                requireView().findViewById<TextView>(R.id.loadingTitle).apply {
                    visibility = View.GONE
                }
            }
        }
    }
}
