/*
 * Shows a feedback form and hands the trimmed text to the host activity when send is pressed. The
 * send menu item is enabled only while the text has non-blank content. An activity-scoped
 * FeedReportViewModel reports the export state, which enables or disables send and, on dismissal,
 * navigates back. A global layout listener measures how much of the window is hidden and sets a
 * bottom margin on the scroll layout to keep the form visible. The activity's feedback state is
 * reset on both stop and view destruction.
 */
package com.dalvitor.mediaportal.presentation.settings.feedback

import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import androidx.fragment.app.activityViewModels
import app.base.BaseFragment
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.customUI.StatedAppBarLayout
import export.state.ExportReportState
import kotlinx.android.synthetic.main.fragment_feedback.*
import app.util.applyScrollElevation
import app.util.hideSoftKeyboard
import app.util.toNonNullLiveData
import app.feed.report.FeedReportViewModel

class FeedbackFragment : BaseFragment(), ViewTreeObserver.OnGlobalLayoutListener {

    override val layoutId = R.layout.fragment_feedback

    private val viewModel: FeedReportViewModel by activityViewModels { viewModelFactory }

    /**
     * Observer the listener was added to; on attach it joins the window's observer, from which
     * onDestroyView removes the listener.
     */
    private var layoutListenerAdded: ViewTreeObserver? = null
    /**
     * Set in onCreateOptionsMenu and null before that, so the safe calls in the text watcher and
     * state observer do nothing until the menu exists.
     */
    var optionsMenu: Menu? = null
        private set

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        // Ties the activity's app bar elevation to scrolling of ff_scroll_layout, capped at
        // app_bar_elevation; the host activity must contain a StatedAppBarLayout with id
        // appBarLayout.
        requireActivity().findViewById<StatedAppBarLayout>(R.id.appBarLayout).applyScrollElevation(
                nestedScrollView = ff_scroll_layout,
                maxElevation = resources.getDimension(R.dimen.app_bar_elevation))
    }

    private fun setupViews() {
        feedReportDetailsView.isVerticalScrollBarEnabled = true
        // Lets the details view scroll its own text, together with the scroll bar enabled above.
        feedReportDetailsView.movementMethod = ScrollingMovementMethod()

        layoutListenerAdded = rootLayout.viewTreeObserver
        layoutListenerAdded?.addOnGlobalLayoutListener(this)

        feedReportDetailsView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Blank input such as three spaces trims to empty, so send stays disabled.
                optionsMenu?.findItem(R.id.send)?.isEnabled = s.trim().isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // Reset disables send whatever the current text is. Failed re-enables it. Dismissed
        // re-enables it and leaves the screen. Any other state changes nothing.
        viewModel.exportReportState.toNonNullLiveData().observe(viewLifecycleOwner, { state ->
            when (state) {
                ExportReportState.Reset -> {
                    optionsMenu?.findItem(R.id.send)?.isEnabled = false
                }
                ExportReportState.Dismissed -> {
                    optionsMenu?.findItem(R.id.send)?.isEnabled = true
                    mainActivity.onBackPressed()
                }
                is ExportReportState.Failed -> {
                    optionsMenu?.findItem(R.id.send)?.isEnabled = true
                }
                else -> {}
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_feedback, menu)
        optionsMenu = menu
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onResume() {
        super.onResume()

        // The menu is requested on each resume, so optionsMenu is filled only after the fragment
        // has resumed.
        setHasOptionsMenu(true)
        setMenuVisibility(true)

        // ADJUST_RESIZE shrinks the visible window frame while the keyboard is open, which is the
        // height change onGlobalLayout measures.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
            or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.send) {
            mainActivity.hideSoftKeyboard()
            // The text is trimmed again here, matching the check that enabled the item.
            mainActivity.submitFeedback(feedReportDetailsView.text.toString().trim())
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        // Also called in onDestroyView, so the activity's feedback state is reset whenever the
        // screen stops, even if the view survives.
        mainActivity.resetFeedbackState()
        super.onStop()
    }

    override fun onDestroyView() {
        requireActivity().window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        mainActivity.resetFeedbackState()
        super.onDestroyView()
    }

    override fun onGlobalLayout() {
        // heightDiff is the root view height minus the visible frame height: a 2000 px root with a
        // 1200 px visible frame gives 800.
        val heightDiff = Rect().also { r ->
            rootLayout.getWindowVisibleDisplayFrame(r)
        }.let { r ->
            rootLayout.rootView.height - (r.bottom - r.top)
        }

        // The keyboard covers part of the screen: lift the scroll content above it
        if (heightDiff > transitionDuration) {
            // With that 800, a 150 px action bar and a 50 px hint, the margin is 600, since both
            // heights are subtracted from the hidden part.
            setBottomMargin(ff_scroll_layout,
                (heightDiff - actionBarHeight - feedReportHintTextView.height))
        } else {
            // Otherwise the margin returns to 0, so the scroll content reaches the bottom again.
            setBottomMargin(ff_scroll_layout, 0)
        }
    }
}
