/*
 * Base dialog fragment that inflates the layout a subclass names in layoutId, stretches its dialog
 * window to full screen on start, and empties viewCache when the view is destroyed.
 * viewModelFactory is lateinit and is filled by injection.
 */
package app.feed.report

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.dalvitor.mediaportal.presentation.main.MainActivity
import injection.InjectableDialogFragment
import javax.inject.Inject

abstract class BaseFragment : InjectableDialogFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    abstract val layoutId: Int

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater!!.inflate(layoutId, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The safe calls make this do nothing when the fragment is not shown as a dialog.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun getMainActivity() : MainActivity {
        // Throws if the fragment is detached or hosted by any other activity.
        return activity as MainActivity
    }

    // Cached views, released when the view is destroyed
    val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    open fun clearViews() {
        viewCache.clear()
    }
}
