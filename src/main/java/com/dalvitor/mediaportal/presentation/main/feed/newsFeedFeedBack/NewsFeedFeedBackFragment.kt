/*
 * Lets the user write feedback on a news feed item passed in the navigation arguments and send it
 * from the options menu. Typing enables the send item only while the trimmed text is non-empty,
 * and sending hands the text, the item and the menu item to the main activity. The fragment
 * watches the shared report state and leaves the screen once it reports completion. A global
 * layout listener on the root layout measures the visible window frame on each layout pass and
 * adds bottom margin to the scroll view while the soft keypad is open.
 */
package com.dalvitor.mediaportal.presentation.main.feed.newsFeedFeedBack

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
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.base.BaseFragment
import app.feed.report.FeedReportViewModel
import app.feedback.NewsFeedFeedBackFragmentArgs
import app.util.applyScrollElevation
import app.util.hideSoftKeyboard
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.customUI.StatedAppBarLayout
import export.state.ExportReportState
import kotlinx.android.synthetic.main.fragment_news_feed_feed_back.*

class NewsFeedFeedBackFragment : BaseFragment(), ViewTreeObserver.OnGlobalLayoutListener {
    override val layoutId: Int = R.layout.fragment_news_feed_feed_back

    // Navigation arguments, read only for the news feed item they carry.
    private val viewModel:NewsFeedFeedBackFragmentArgs by navArgs()
    private val feedReportViewModel: FeedReportViewModel by activityViewModels { viewModelFactory }
    // Stays null until onCreateOptionsMenu runs, so text changes before then leave the send item
    // untouched.
    var optionsMenu: Menu? = null
        private set
    private var viewTreeObserver: ViewTreeObserver? = null

    // The item is read from the arguments on first use, which here is when send is pressed.
    private val newsFeedLazy = lazy {
        viewModel.newsFeed
    }
    private val newsFeed by newsFeedLazy

    /** A visible frame this much smaller than the screen means the soft keypad is open. */
    private val minKeyboardHeight get() = resources.displayMetrics.heightPixels / 4

    // Scrolling inside the editor lets long text move within its own bounds, and the layout
    // listener is registered here so onGlobalLayout runs after each layout pass.
    private fun setupEditor() {
        editor.isVerticalScrollBarEnabled = true
        editor.movementMethod = ScrollingMovementMethod()
        viewTreeObserver = rootLayout.viewTreeObserver
        viewTreeObserver?.addOnGlobalLayoutListener(this)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_feedback, menu)
        optionsMenu = menu
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupEditor()
        // The shared app bar gains elevation as the scroll view scrolls, by the dimension given.
        requireActivity().findViewById<StatedAppBarLayout>(R.id.appBarLayout).applyScrollElevation(
            fnffb_scroll_view,
            resources.getDimension(R.dimen.app_bar_elevation)
        )
        editor.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Whitespace-only text keeps send disabled, since the sent text is trimmed in the
                // same way.
                optionsMenu?.findItem(R.id.send)?.isEnabled = s.toString().trim().isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        // A sent report is confirmed and the screen closes; the state is reset so it shows once.
        feedReportViewModel.exportStateLive.observe(viewLifecycleOwner) { state ->
            if (state == ExportReportState.Completed) {
                mainActivity.showSuccessMessage(getString(R.string.item_feedback_sent))
                mainActivity.resetFeedbackState()
                findNavController().navigateUp()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The options menu is switched on here, so it is rebuilt and shown each time the screen
        // comes back.
        setHasOptionsMenu(true)
        setMenuVisibility(true)
        // The keypad starts hidden and the window resizes when it appears.
        requireActivity().window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
    }

    override fun onStop() {
        mainActivity.showFeatureDiscoveries()
        super.onStop()
    }

    override fun onDestroyView() {
        // The view is already detached here; the listener that setupEditor added to rootLayout's
        // observer joined the window's observer on attach, so it is removed from there and
        // onGlobalLayout no longer runs against a destroyed view.
        viewTreeObserver = requireActivity().window.decorView.viewTreeObserver
        viewTreeObserver?.removeOnGlobalLayoutListener(this)
        mainActivity.showFeatureDiscoveries()
        super.onDestroyView()
    }

    override fun onGlobalLayout() {
        val r = Rect()
        rootLayout.getWindowVisibleDisplayFrame(r)
        val screenHeight = rootLayout.rootView.height
        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        val keypadHeight = screenHeight - (r.bottom - r.top)
        // Example: screen 2000 high, so the threshold is 500; frame top 60 and bottom 1200 gives
        // keypadHeight 2000 − 1140 = 860, which is above 500, so the keypad counts as open.
        if (keypadHeight > minKeyboardHeight) {
            // keyboard is opened
            val keyboardHeight = keypadHeight - actionBarHeight - headerText.height
            setBottomMargin(fnffb_scroll_view, keyboardHeight)
        } else {
            // Below the threshold the margin goes back to 0, so the layout recovers when the
            // keypad closes.
            setBottomMargin(fnffb_scroll_view, 0)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.send) {
            mainActivity.hideSoftKeyboard()
            // The menu item is passed along with the text and the item, and super is still called
            // afterwards.
            mainActivity.sendFeedback(editor.text.toString().trim(), newsFeed, item)
        }
        return super.onOptionsItemSelected(item)
    }
}
