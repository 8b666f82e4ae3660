/*
 * Lets the user pick how items are grouped, listing the options through GroupByAdapter and passing
 * each tap to onSelectItem. setDialogContent attaches the adapter with the preselected option and
 * sets the peek height. bindViews attaches listeners that swap between a compact title and a full
 * toolbar as the sheet changes state. The toolbar group starts hidden and appears only once the
 * sheet expands past the peek height. It hides again when the sheet is dragged or collapsed, and a
 * scroll listener shows the toolbar shadow whenever the list is scrolled off its first row.
 */
package ui.groupby

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.makeGone
import app.util.makeVisible
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.dalvitor.mediaportal.R
import export.state.BaseBottomSheetDialogFragment
import io.reactivex.disposables.CompositeDisposable

class GroupByBottomSheet constructor(
    private val compositeDisposable: CompositeDisposable,
    context: Context,
    private val defaultHeight: Int,
    private val selectedGroupByOption: GroupByOption,
    private val onSelectItem: OnGroupSelectListener,
) : BaseBottomSheetDialogFragment(context, defaultHeight) {
    private val views: MutableMap<Int, View> = mutableMapOf()
    private lateinit var adapter: GroupByAdapter

    override val layoutId: Int get() {
        return R.layout.fragment_group_bottom_sheet
    }

    override fun bindViews(view: View) {
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            bottomSheetDialog.dismiss()
        }
        bottomSheetDialog.behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, i: Float) {}
            override fun onStateChanged(bottomSheet: View, i: Int) {
                when (i) {
                    // Dragging and collapsed both fall back to the compact title, so a sheet
                    // pulled down from full size drops its toolbar as soon as the drag starts.
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        view.findViewById<Group>(R.id.groupToolbarLayouts).makeGone()
                        view.findViewById<TextView>(R.id.group_title).makeVisible()
                    }

                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        view.findViewById<Group>(R.id.groupToolbarLayouts).makeGone()
                        view.findViewById<TextView>(R.id.group_title).makeVisible()
                    }

                    BottomSheetBehavior.STATE_EXPANDED -> {
                        timber.log.Timber.d(
                            "isFullScreen ${view.height} / ${
                                defaultHeight.times(2)
                            }")
                        // The toolbar only replaces the title when isTallerThanPeekHeight(view) holds. An
                        // expanded sheet no taller than the peek height keeps the compact title.
                        if (isTallerThanPeekHeight(view)) {
                            expandSheet()
                            view.findViewById<Group>(R.id.groupToolbarLayouts).makeVisible()
                            view.findViewById<View>(R.id.toolbar_shadow).makeGone()
                            view.findViewById<TextView>(R.id.group_title).makeGone()
                        }
                    }

                    // Swiping the sheet down to the hidden state dismisses the whole dialog.
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        bottomSheetDialog.dismiss()
                    }
                }
            }

        })
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The cast requires the list's layout manager to be a LinearLayoutManager; any
                // other type throws ClassCastException on the first scroll.
                val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                if (linearLayoutManager.findFirstVisibleItemPosition() != 0) {
                    view.findViewById<View>(R.id.toolbar_shadow).makeVisible()
                } else view.findViewById<View>(R.id.toolbar_shadow).makeGone()
            }
        })

        recyclerView.setOnClickListener {
            expandIfCollapsed(bottomSheetDialog)
        }
        view.findViewById<TextView>(R.id.group_title).setOnClickListener {
            expandIfCollapsed(bottomSheetDialog)
        }
    }

    override fun setDialogContent(view: View) {
        super.setDialogContent(view)
        getContext()?.let { context ->
            adapter = GroupByAdapter(
                compositeDisposable,
                context,
                onSelectItem
            )
            view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            // selectGroup runs right after the adapter is attached, so the preselected option
            // shows its tick on first draw; it does not call onSelectItem.
            adapter.selectGroup(selectedGroupByOption)
            view.findViewById<Toolbar>(R.id.toolbar).apply {
                title = context.getString(R.string.group_items_by)
                setNavigationIcon(R.drawable.ic_back_grey)
            }
        }
        bottomSheetDialog.behavior.peekHeight = defaultHeight
        // Hiding the toolbar group here makes the compact title the starting state until
        // STATE_EXPANDED replaces it.
        view.findViewById<Group>(R.id.groupToolbarLayouts).makeGone()
    }

    override fun releaseViews() {
        views.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseViews()
    }
    interface OnGroupSelectListener {
        fun onGroupSelected(groupBy: GroupByOption)
    }
}
