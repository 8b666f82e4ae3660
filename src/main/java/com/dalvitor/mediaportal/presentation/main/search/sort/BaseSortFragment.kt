/*
 * Gives sort dialogs a shared frame: a toolbar titled from titleResId and a container into which
 * each subclass's own layout is inflated. onViewCreated inflates that layout, sets up the toolbar,
 * then calls setupViews, so subclass views exist before they are wired. The view model is scoped
 * to the host activity. The lazy scroll listener toggles MainActivity's app bar elevation as
 * content scrolls.
 */
package com.dalvitor.mediaportal.presentation.main.search.sort

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feed.report.BaseFragment
import app.feed.report.FeedReportViewModel
import app.util.setBackNavigation
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.presentation.main.MainActivity
import kotlinx.android.synthetic.main.fragment_base_sort.*

abstract class BaseSortFragment : BaseFragment() {

    val viewModel by activityViewModels<FeedReportViewModel> { viewModelFactory }

    abstract val layoutResId: Int
    abstract val titleResId: Int

    val scrollListener: RecyclerView.OnScrollListener by lazy { SortScrollListener(this) }

    override val layoutId: Int
        get() = R.layout.fragment_base_sort

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate, before the dialog is built, for the style and theme to apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.sort_dialog_theme)
    }

    override fun onStart() {
        super.onStart()
        this.setBackNavigation(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        inflateContent()
        setupToolbar()
        setupViews()
    }

    abstract fun setupViews()

    private fun inflateContent() {
        // Inflated with no parent, so the content is added with the container's default layout
        // params.
        val view = View.inflate(context, layoutResId, null)

        interface_sort_root_layout.addView(view)
    }

    fun setMainNavigationVisible(visible: Boolean) {
        (context as MainActivity).setAppBarElevated(visible)
    }

    open fun setupToolbar() {
        sort_fragment_toolbar.run {

            this.title = getString(titleResId)
            // The navigation icon dismisses the dialog rather than navigating back.
            setNavigationOnClickListener { dismiss() }
        }
    }

    private class SortScrollListener(private val fragment: BaseSortFragment) :
        RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Requires a LinearLayoutManager; with no rows findFirstVisibleItemPosition gives -1,
            // so elevation turns off.
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val firstVisible = layoutManager.findFirstVisibleItemPosition()

            // Runs on every scroll: elevated only while the first row is the first visible one.
            fragment.setMainNavigationVisible(firstVisible == 0)
        }
    }
}
