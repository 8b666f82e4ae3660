package export.state

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.karumi.dexter.R

/**
 * defaultHeight is the threshold used by isTallerThanPeekHeight, in the same units as View.height.
 */
abstract class BaseBottomSheetDialogFragment(
        private val context: Context? = null,
        private val defaultHeight: Int
) : BottomSheetDialogFragment() {

    val viewCache = mutableMapOf<Int, View>()
    lateinit var bottomSheetDialog: BottomSheetDialog
    /**
     * Return the view layout ID here as an Int
     */
    abstract val layoutId: Int

    /**
     * Only views that are found inside the dialog
     * Only call findViewById methods here!
     */
    abstract fun bindViews(view: View)

    /**
     * Before destroying view, use this this method to clear your references
     */
    abstract fun releaseViews()

    /**
     * Set view as content of dialog
     */
    open fun setDialogContent(view: View) = bottomSheetDialog.setContentView(view)

    /**
     * Inflates the layout, sets it as content of the dialog and binds its views
     */
    private fun createDialog() = bottomSheetDialog.apply {
        // The view is inflated without a parent, so setContentView supplies its layout params.
        // Content is set before bindViews runs.
        val view = View.inflate(requireContext(), layoutId, null).also(::setDialogContent)
        bindViews(view)
    }


    private fun setFullHeight(view: View, fullHeight: Boolean) {
        val layoutParams = view.layoutParams
        layoutParams.height = if (fullHeight) {
            ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            ViewGroup.LayoutParams.WRAP_CONTENT
        }
        view.layoutParams = layoutParams
    }

    /**
     * Before layout, height is 0, so this returns false for any non-negative defaultHeight.
     */
    fun isTallerThanPeekHeight(view: View): Boolean = view.height > defaultHeight

    fun expandSheet() {
            val bottomSheet = bottomSheetDialog
                .findViewById<View>(R.id.design_bottom_sheet)

            if (bottomSheet != null) {
                // The sheet container must be MATCH_PARENT before expanding, or it only grows to
                // its content height.
                setFullHeight(bottomSheet, true)
                bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
    }
    fun expandIfCollapsed(bottomSheetDialog: BottomSheetDialog) {
        if(bottomSheetDialog.behavior.state == BottomSheetBehavior.STATE_COLLAPSED)
            bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }


    /**
     * bottomSheetDialog is assigned first because createDialog and setDialogContent both read it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = super.onCreateDialog(savedInstanceState).let {
        (it as BottomSheetDialog).also { bottomSheetDialog = it }
    }.let { createDialog() }!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to be called before the dialog is created, which happens after onCreate.
        setStyle(STYLE_NORMAL, com.dalvitor.mediaportal.R.style.bottom_sheet_theme)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseViews()
    }
}
