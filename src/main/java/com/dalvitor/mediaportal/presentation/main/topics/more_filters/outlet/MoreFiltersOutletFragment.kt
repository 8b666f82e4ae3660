/*
 * Lets the user search media outlets, collect picked ones as removable chips, and apply them as a
 * filter. The view model is scoped to the activity, so its selection and filter state are shared
 * beyond this fragment's view. Typing in the search field runs a view-model search, and the
 * results fill the list. Picking an outlet goes through onMediaOutletSelected, which records it,
 * adds a chip, clears the query and searches again. The search button, or the keyboard's Done
 * action, applies the current selection and leaves the screen.
 */
package com.dalvitor.mediaportal.presentation.main.topics.more_filters.outlet

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import app.outlet.MediaOutletAdapter
import app.base.BaseFragment
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.chip.Chip
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.MediaOutlet
import presentation.filter.FilterAction
import kotlinx.android.synthetic.main.fragment_more_filters_outlet.*
import app.topiccreate.MediaOutletListener
import state.LoadState
import app.util.dpToPx
import app.util.hideSoftKeyboard
import app.util.makeGone
import app.util.makeVisible
import app.util.showSoftKeyboard
import outlets.ContactsDataSourceFactory

class MoreFiltersOutletFragment : BaseFragment(), MediaOutletListener {

    override val layoutId: Int = R.layout.fragment_more_filters_outlet
    /**
     * Obtained through activityViewModels, so every fragment of the same activity that asks for
     * this type gets this one instance.
     */
    private val viewModel: ContactsDataSourceFactory by activityViewModels { viewModelFactory }

    /**
     * Nullable because it is built in setupRecyclerView, so the observers reach it with a safe
     * call.
     */
    private var adapter: MediaOutletAdapter? = null

    private fun addChip(topic: MediaOutlet, containerView: FlexboxLayout) {
        // It is inflated with no parent, so the margin params passed to addView below decide its
        // layout.
        val chip = layoutInflater.inflate(R.layout.view_chip, null) as Chip

        chip.text = topic.name
        val params = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            bottomMargin = dpToPx(requireContext(), 8f).toInt()
        }

        // The lambda captures this outlet and this chip, so each close icon removes only its own
        // entry.
        chip.setOnCloseIconClickListener { onChipCloseClicked(topic, containerView, chip) }
        // Insert before the last child so that it stays at the end
        containerView.addView(chip, containerView.childCount - 1, params)
    }

    private fun onChipCloseClicked(outlet: MediaOutlet, containerView: FlexboxLayout, chip: Chip) {
        viewModel.removeOutlet(outlet)
        containerView.removeView(chip)
    }

    private fun observeViewModel() {
        // The empty query fills the list before anything has been typed.
        viewModel.search("")

        viewModel.outlets().observe(viewLifecycleOwner) { outletsResource ->
            pbOutlet.makeGone()
            adapter?.submitList(outletsResource)
        }

        viewModel.loadState().observe(viewLifecycleOwner) { loadState ->
            if (loadState == LoadState.LoadingState)
                pbOutlet.makeVisible()
            else
                pbOutlet.makeGone()
        }

        // Only these four actions are handled; any other action leaves the field and button as
        // they are.
        viewModel.filterState().observe(viewLifecycleOwner) { filterAction ->
            if (filterAction is FilterAction.Clear)
                sreachbtn.isEnabled = true
            else if (filterAction is FilterAction.Apply)
                sreachbtn.isEnabled = false
            else if (filterAction is FilterAction.Custom)
                searchview.hint = requireContext().getString(R.string.outlet_hint)
            else if (filterAction is FilterAction.Reset)
                searchview.setText(null)
        }

        viewModel.selectedOutlets().observe(viewLifecycleOwner) {
            // Every change to the selection triggers a refresh, whatever the new value is.
            viewModel.refresh()
        }
    }

    private fun setupSearchButton() {
        sreachbtn.setOnClickListener { onSearchClicked(it) }
    }

    private fun onSearchClicked(view: View) {
        // The selection is passed on before clear() runs; swapping these two calls would pass an
        // already emptied selection.
        viewModel.applySelection(viewModel.currentSelection())
        viewModel.currentSelection().clear()
        findNavController().popBackStack()
    }

    private fun setupRecyclerView() {
        adapter = MediaOutletAdapter(this)
        recyclerview_outlet.apply {
            adapter = this@MoreFiltersOutletFragment.adapter
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            setHasFixedSize(true)
        }
    }

    private fun setupSearchField() {
        // Focus is taken before the focus listener is attached, so this first focus does not show
        // the keyboard through onFocusChanged.
        searchview.requestFocus()
        searchview.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // This fires on every edit, including the programmatic setText calls in
                // onMediaOutletSelected and on Reset, so those edits also run a search.
                s?.let { viewModel.search(it.toString()) }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {  }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {  }
        })
        searchview.setOnFocusChangeListener { view, hasFocus -> onFocusChanged(view, hasFocus) }
        searchview.setOnEditorActionListener { v, actionId, event -> onEditorAction(v, actionId, event) }
    }

    private fun onFocusChanged(view: View, hasFocus: Boolean) {
        if (hasFocus)
            requireContext().showSoftKeyboard()
        else
            requireContext().hideSoftKeyboard()
    }

    private fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Only Done is consumed; returning false for other actions leaves them to the default
        // handling.
        return if (actionId == EditorInfo.IME_ACTION_DONE) {
            sreachbtn.performClick()
            true
        } else {
            false
        }
    }

    override fun onMediaOutletSelected(mediaOutlet: MediaOutlet) {

        viewModel.selectOutlet(mediaOutlet)

        searchview.hint = null
        // Setting the text to empty already triggers an empty search through the TextWatcher,
        // before the explicit search call below.
        searchview.setText("")
        searchview.requestFocus()

        addChip(mediaOutlet, flexboxOutlet)

        viewModel.search("")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter has to exist before observeViewModel starts, because the observers submit
        // lists to it.
        setupRecyclerView()
        setupSearchField()
        setupSearchButton()
        observeViewModel()
    }
}
