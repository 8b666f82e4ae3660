/*
 * Lets the user pick media outlets for a topic filter. Typed text is written to the shared view
 * model's headlineLabel, result lists arriving through mediaOutlets2 are shown in the
 * RecyclerView, and each picked outlet is added to viewModel.mediaOutlets and shown as a removable
 * Chip in the flexbox. The chips currently in the flexbox decide whether the search button is
 * enabled, whether the hint shows and which padding applies. The search button merges the picks
 * with selectedOutlets, passes them to updateSourceOutlets for the current commentatorMode and
 * closes the screen.
 */
package com.dalvitor.mediaportal.presentation.main.topics.create.filter.mediaoutlet

import app.outlet.MediaOutletAdapter
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.chip.Chip
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.MediaOutlet
import app.topiccreate.MediaOutletListener
import state.LoadState
import app.util.dpToPx
import app.util.hideSoftKeyboard
import app.util.makeGone
import app.util.makeVisible
import app.util.setCloseNavigation
import app.util.showSoftKeyboard
import app.topics.TopicViewModel

class TopicCreateFilterAddMediaOutletFragment : BaseFragment(), MediaOutletListener {

    override val layoutId: Int
        get() = R.layout.fragment_filters_add_media_outlets

    /**
     * Scoped to the activity, so its lists outlive this fragment's view; onDestroy must clear
     * mediaOutlets or picks would carry over to the next visit.
     */
    private val viewModel by activityViewModels<TopicViewModel> { viewModelFactory }

    /**
     * Assigned in setupRecyclerView; updateSearchList2 uses it, so onViewCreated registers the
     * mediaOutlets2 observer only after setupRecyclerView has run.
     */
    private lateinit var mediaOutletsPagedListAdapter: MediaOutletAdapter

    @SuppressLint("InflateParams")
    private fun addChip(group: ViewGroup, entry: MediaOutlet, removeCallback: (entry: MediaOutlet) -> Unit) {
        // Inflated without a parent, so the margins are supplied through the explicit layout
        // params below.
        val chip = LayoutInflater.from(group.context).inflate(R.layout.view_chip, null) as Chip
        chip.text = entry.name

        val layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.rightMargin = dpToPx(requireContext(), 8f).toInt()
        layoutParams.bottomMargin = dpToPx(requireContext(), 8f).toInt()
        // Index childCount - 1 puts each chip just before the group's last child, so that child
        // always stays at the end after every chip.
        group.addView(chip, group.childCount - 1, layoutParams)

        // The chip is removed before the callback runs, so the callback's collectChips already
        // sees the reduced count when it updates the button, hint and padding.
        chip.setOnCloseIconClickListener {
            group.removeView(chip)
            removeCallback(entry)
            updateSearchList(requireView().findViewById<AppCompatEditText>(R.id.searchEditText).text.toString())
        }
    }

    /**
     * Only Chip children are counted, so other views in the group are skipped; the result reflects
     * the outlets currently picked on screen.
     */
    private fun FlexboxLayout.collectChips(): List<Chip> {
        val collector = mutableListOf<Chip>()
        for (i in 0 until childCount) {
            val chip = getChildAt(i)
            if (chip is Chip) {
                collector.add(chip)
            }
        }
        return collector
    }

    private fun setupSearchField() {
        requireView().findViewById<AppCompatEditText>(R.id.searchEditText).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit
                override fun afterTextChanged(editable: Editable?) {
                    // Every edit pushes the whole current text as the new query, not just the
                    // changed part.
                    editable?.let { updateSearchList(it.toString()) }
                }
            })

            // Focusing an empty field still starts a search with an empty query, so the list
            // refreshes without typing.
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus && this.text?.isEmpty() == true) updateSearchList("")
            }

            requestFocus()
            mainActivity.showSoftKeyboard()

            hint = if (requireView().findViewById<FlexboxLayout>(R.id.tagsChipGroup).collectChips().isEmpty()) {
                resources.getText(R.string.outlet_name)
            } else {
                null
            }

            // Done hides the keyboard and triggers the search button's click handler; returning
            // true marks the action as handled, any other action falls through.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mainActivity.hideSoftKeyboard()
                    requireView().findViewById<Button>(R.id.searchButton).performClick()
                    true
                } else {
                    false
                }
            }
        }
    }

    private fun setupRecyclerView() {
        mediaOutletsPagedListAdapter = MediaOutletAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.rvMediaOutlets).apply {
            adapter = mediaOutletsPagedListAdapter
            setHasFixedSize(true)
        }
    }

    private fun selectMediaOutlet(entry: MediaOutlet) {
        // The outlet is stored before its chip exists; the chip's close callback removes it again.
        viewModel.mediaOutlets.add(entry)
        requireView().findViewById<FlexboxLayout>(R.id.tagsChipGroup).apply {
            addChip(this, entry) { entry ->
                viewModel.mediaOutlets.remove(entry)
                requireView().findViewById<Button>(R.id.searchButton).apply {
                    // The button stays enabled only while at least one chip remains.
                    this.isEnabled = requireView().findViewById<FlexboxLayout>(R.id.tagsChipGroup).collectChips().isNotEmpty()
                }
                requireView().findViewById<AppCompatEditText>(R.id.searchEditText).apply {
                    hint = if (requireView().findViewById<FlexboxLayout>(R.id.tagsChipGroup).collectChips().isEmpty()) {
                        resources.getText(R.string.outlet_name)
                    } else {
                        null
                    }
                }
                updateMediaOutletLayout()
            }
        }

        requireView().findViewById<Button>(R.id.searchButton).apply {
            this.isEnabled = requireView().findViewById<FlexboxLayout>(R.id.tagsChipGroup).collectChips().isNotEmpty()
        }

        // Resubmits the current results and re-applies the layout after a pick.
        updateSearchList2()
        updateMediaOutletLayout()
    }

    private fun setupSearchButton() {
        requireView().findViewById<Button>(R.id.searchButton).apply {
            setOnClickListener {
                mainActivity.hideSoftKeyboard()
                // With no commentatorMode value nothing is saved and the screen stays open.
                viewModel.commentatorMode.value?.let { filterMode ->
                    // Merge the previously selected outlets, dropping duplicates by id.
                    viewModel.mediaOutlets.addAll(viewModel.selectedOutlets)
                    // distinctBy keeps the first item per id. Example: selectedOutlets [A], user
                    // picks B, so mediaOutlets is [A, B] plus [A] again = [A, B, A], which becomes
                    // [A, B].
                    val distinctList = viewModel.mediaOutlets.distinctBy { it.id }
                    viewModel.updateSourceOutlets(filterMode, distinctList)
                    mainActivity.onBackPressed()
                }
            }
        }
    }

    /**
     * With chips, the flexbox gets top and bottom padding and the field shrinks; without chips,
     * the field keeps at least button height so the empty row does not collapse.
     */
    private fun updateMediaOutletLayout() {
        if (requireView().findViewById<FlexboxLayout>(R.id.tagsChipGroup).collectChips().isNotEmpty()) {
            requireView().findViewById<FlexboxLayout>(R.id.tagsChipGroup).setPadding(
                resources.getDimension(R.dimen.margin_padding_default).toInt(),
                resources.getDimension(R.dimen.margin_padding_medium).toInt(),
                resources.getDimension(R.dimen.margin_padding_default).toInt(),
                resources.getDimension(R.dimen.margin_padding_tiny).toInt()
            )
            requireView().findViewById<AppCompatEditText>(R.id.searchEditText).apply {
                // These 16 are raw pixels, not dp.
                setPadding(0, 0, 0, 16)
                minHeight = 0
            }
        } else {
            requireView().findViewById<FlexboxLayout>(R.id.tagsChipGroup).setPadding(
                resources.getDimension(R.dimen.margin_padding_default).toInt(),
                0,
                resources.getDimension(R.dimen.margin_padding_default).toInt(),
                0
            )
            requireView().findViewById<AppCompatEditText>(R.id.searchEditText).apply {
                minHeight = resources.getDimension(R.dimen.button_height).toInt()
                setPadding(0, 0, 0, 0)
            }
        }
    }

    /**
     * Only sets the query and shows progress; results come back through the mediaOutlets2
     * observer, and progress is hidden there or by sourceState.
     */
    private fun updateSearchList(search: String) {
        viewModel.headlineLabel.value = search
        requireView().findViewById<FrameLayout>(R.id.progressBar).makeVisible()
    }

    private fun updateSearchList2() {
        viewModel.mediaOutlets2.value?.let { outlets ->
            updateMediaOutletLayout()
            mediaOutletsPagedListAdapter.submitList(outlets)
            requireView().findViewById<RecyclerView>(R.id.rvMediaOutlets).apply {
                makeVisible()
            }
            // A non-empty list leaves the progress view as it is; hiding it is then left to the
            // sourceState observer.
            if (outlets.isEmpty()) {
                requireView().findViewById<FrameLayout>(R.id.progressBar).makeGone()
            }
        }
    }

    override fun onMediaOutletSelected(mediaOutlet: MediaOutlet) {
        selectMediaOutlet(mediaOutlet)
        requireView().findViewById<AppCompatEditText>(R.id.searchEditText).apply {
            // Clearing the text fires afterTextChanged with an empty string, which starts a search
            // for an empty query.
            setText(null)
            hint = null
        }
    }

    override fun onDestroy() {
        // Cleared in onDestroy, not onDestroyView, so the picks survive a view rebuild while the
        // fragment lives.
        viewModel.mediaOutlets.clear()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        this.setCloseNavigation(true)
    }

    override fun onStop() {
        // Closes the keyboard opened in setupSearchField whenever the fragment stops.
        mainActivity.hideSoftKeyboard()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupSearchField()
        setupRecyclerView()
        setupSearchButton()
        updateMediaOutletLayout()

        // Seeds the working list with earlier selections; no chips are created for them, so the
        // button stays disabled until a new pick.
        viewModel.mediaOutlets.addAll(viewModel.selectedOutlets)

        viewModel.mediaOutlets2.observe(viewLifecycleOwner) { updateSearchList2() }

        requireView().findViewById<FrameLayout>(R.id.progressBar).let {
            it.setBackgroundColor(
                ContextCompat.getColor(requireContext(), android.R.color.transparent)
            )
        }

        // Any state other than LoadingState hides the progress view.
        viewModel.sourceState.observe(viewLifecycleOwner) { loadState ->
            when (loadState) {
                LoadState.LoadingState -> requireView().findViewById<FrameLayout>(R.id.progressBar).makeVisible()
                else -> requireView().findViewById<FrameLayout>(R.id.progressBar).makeGone()
            }
        }
    }

}
