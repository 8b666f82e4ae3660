/*
 * Shows a full-screen dialog where the user chooses between all briefs and a hand-picked subset,
 * then reports that choice when the dialog closes. onViewCreated builds the adapter and wires the
 * two header rows. It then replays a click on the header that matches the incoming scope, which
 * sets selectedHeader, the tick and whether the list is visible. Row taps toggle entries in the
 * adapter's own selection list, which starts as a copy of selectedBriefList. On dismiss,
 * notifySelection reads that list and selectedHeader and calls the listener once.
 */
package app.briefs

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.feed.report.BaseFragment
import app.topics.TopicViewModel
import app.topics.TopicViewModel.BriefScope
import app.util.makeGone
import app.util.makeInvisible
import app.util.makeVisible
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.Brief
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.dialog_view_brief.*
import kotlinx.android.synthetic.main.row_filter.view.*

class BriefFilterDialog(private val compositeDisposable: CompositeDisposable,
                        private var selectedHeader: TopicViewModel.BriefScope?,
                        private val briefList: List<Brief>,
                        private val selectedBriefList: List<Brief>,
                        private val onBriefSelectedItemListener: OnBriefSelectedListener) :
    BaseFragment() {
    // Null until setupRecycler runs in onViewCreated, and notifySelection sends nothing while it
    // is still null.
    private var briefAdapter: BriefAdapter? = null
    @get:LayoutRes
    override val layoutId: Int get() {
        return R.layout.dialog_view_brief
    }

    // Each header tap moves the tick, records the scope and shows the row list only for the
    // individual scope. Switching to all briefs hides the rows but keeps their selection, which
    // notifySelection then ignores.
    private fun setupListeners() {
        toolbar.setNavigationOnClickListener {
            dismiss()
        }
        shareBrief.setOnClickListener {
            updateFilterTicks(shareBrief)
            selectedHeader = BriefScope.ALL_BRIEFS
            briefRecyclerView.makeGone()
        }
        individualBrief.setOnClickListener {
            updateFilterTicks(individualBrief)
            selectedHeader = BriefScope.INDIVIDUAL_BRIEFS
            briefRecyclerView.makeVisible()
        }
    }

    // For INDIVIDUAL_BRIEFS the listener gets the adapter's selection list itself, since
    // getSelection returns the field. For any other scope it gets briefList as both list
    // arguments, and with a null scope nothing is sent.
    private fun notifySelection() {
        briefAdapter?.let {
            it.getSelection()?.let { selectedBriefList ->
                selectedHeader?.let { selectedHeader ->
                    when (selectedHeader) {
                        BriefScope.INDIVIDUAL_BRIEFS -> {
                            onBriefSelectedItemListener.onBriefSelected(selectedHeader,
                                selectedBriefList, briefList)
                        }
                        else -> {
                            onBriefSelectedItemListener.onBriefSelected(selectedHeader,
                                briefList, briefList)
                        }
                    }
                }
            }
        }
    }

    // Puts the check drawable at the right edge of the given view and clears the right-edge
    // drawables of the other header; passing null clears both headers.
    private fun updateFilterTicks(view: TextView?) {
        ResourcesCompat.getDrawable(resources,
            R.drawable.ic_check_blue_active,
            requireContext().theme)
            .also { drawable ->
                view?.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
            }
        listOf(
            shareBrief,
            individualBrief
        ).filterNot { it == view }.forEach {
            it?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
    }

    private fun setupRecycler() {
        // The adapter gets the same briefList instance, so the rows match what notifySelection
        // reports as allBriefs.
        briefAdapter = BriefAdapter(compositeDisposable, briefList as MutableList<Brief>, selectedBriefList)
        briefRecyclerView.adapter = briefAdapter
        // Seeds the adapter's selection from selectedBriefList before the first bind, so briefs
        // chosen earlier show ticks.
        briefAdapter?.refreshSelection()
    }

    // Lists every brief and ticks those in its own selection. Row taps change that selection in
    // place, and the dialog reads it back on dismiss.
    class BriefAdapter(private val compositeDisposable: CompositeDisposable,
                       private var briefList: MutableList<Brief>,
                       private val selectedBrief: List<Brief>?) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var selection = mutableListOf<Brief>()

        /**
         * A null selectedBrief leaves the current selection untouched but still rebinds every row.
         * Entries are copied into selection, so later toggles never change the caller's list.
         */
        fun refreshSelection() {
            selectedBrief?.let {
                selection.clear()
                selection.addAll(it)
            }
            notifyDataSetChanged()
        }

        fun getSelection() = selection

        fun getBriefs() = briefList

        override fun getItemCount(): Int {
            return briefList.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as BriefViewHolder).bind(briefList[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup,
                                        viewType: Int): RecyclerView.ViewHolder {
            val itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.row_filter, parent, false)
            return BriefViewHolder(itemView)
        }

        /**
         * Declared inner so the click handler can reach the adapter's selection and
         * notifyDataSetChanged.
         */
        inner class BriefViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            init {
                this.itemView.setOnClickListener {
                    // bindingAdapterPosition is RecyclerView.NO_POSITION (-1) when the row has no
                    // adapter position, so this guard keeps the index in range. A tap removes a
                    // selected brief and adds an unselected one: selection [A], tap A gives [],
                    // tap B gives [B]. Every row is then rebound to redraw its tick.
                    if (getBriefs().size > 0 && bindingAdapterPosition >= 0) {
                        if (getSelection().contains(getBriefs()[bindingAdapterPosition]))
                            getSelection().remove(getBriefs()[bindingAdapterPosition])
                        else getSelection().add(getBriefs()[bindingAdapterPosition])
                        notifyDataSetChanged()
                    }
                }
            }

            /**
             * The tick is visible only when the item is in selection, matched by Brief equality.
             */
            fun bind(item: Brief) {
                with(itemView) {
                    filter_option_title.text = item.displayName
                    if (selection.contains(item)) {
                        filter_option_tick.makeVisible()
                    } else {
                        filter_option_tick.makeInvisible()
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // setStyle applies the full-screen dialog theme and has to run before the dialog is created to
    // take effect.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.brief_full_screen_dialog_theme)
    }

    // Runs on every dismissal, including the toolbar's navigation button, and calls the listener
    // before the base dismiss handling.
    override fun onDismiss(dialog: DialogInterface) {
        notifySelection()
        super.onDismiss(dialog)
    }

    // The dialog window exists by onStart, so the window is sized here to fill the screen. On API
    // 23 and later it also draws a white status bar.
    override fun onStart() {
        super.onStart()
        dialog?.let { dialog ->
            dialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                dialog.window?.statusBarColor = resources.getColor(R.color.white, null)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecycler()
        setupListeners()
        // This must come after setupListeners so the replayed click reaches the header listeners.
        // A null or ALL_BRIEFS scope clicks shareBrief, so selectedHeader is never null
        // afterwards.
        if (selectedHeader == BriefScope.INDIVIDUAL_BRIEFS) individualBrief.performClick()
        else shareBrief.performClick()
    }

    companion object {
        fun newInstance(fragmentManager: FragmentManager,
                        compositeDisposable: CompositeDisposable,
                        selectedHeader: TopicViewModel.BriefScope?,
                        briefList: List<Brief>,
                        selectedBriefList: List<Brief>,
                        onBriefSelectedItemListener: OnBriefSelectedListener) =
            BriefFilterDialog(compositeDisposable,
                selectedHeader,
                briefList,
                selectedBriefList, onBriefSelectedItemListener).apply {
                // The dialog is shown as soon as it is built, under the tag "brief_dialog", and
                // then returned to the caller.
                show(fragmentManager,
                    "brief_dialog")
            }
    }
}
