/*
 * Lets the user search media outlets and collect picks as removable chips before saving them as
 * notification filters. Text typed in the search field goes into viewModel.headlineLabel, results
 * arrive through mediaOutlets2 into the adapter, and a selected row comes back through
 * onMediaOutletSelected into addOutlet. The working selection lives in viewModel.mediaOutlets,
 * which is seeded from notificationSettings.filters on view creation and copied back there only
 * when the search button is pressed. The adapter is created in setupRecyclerView, which must run
 * before any addOutlet call.
 */
package com.dalvitor.mediaportal.presentation.settings.notification.filters

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import androidx.fragment.app.createViewModelLazy
import app.base.BaseFragment
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.chip.Chip
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.MediaOutlet
import kotlinx.android.synthetic.main.fragment_filters_add_media_outlets.*
import app.outlet.MediaOutletAdapter
import state.LoadState
import app.topiccreate.MediaOutletListener
import app.topics.TopicViewModel
import app.util.dpToPx
import app.util.hideSoftKeyboard
import app.util.makeGone
import app.util.makeVisible
import app.util.setCloseNavigation
import app.util.showSoftKeyboard

class TopicNotificationAddMediaOutletsFragment: BaseFragment(), MediaOutletListener {

    override val layoutId = R.layout.fragment_filters_add_media_outlets
    /**
     * The view model lives in the activity's store with viewModelFactory as its factory, so its
     * selections and notification settings outlive this fragment and are shared with others in the
     * activity.
     */
    private val viewModel by createViewModelLazy(TopicViewModel::class, ActivityViewModelStoreProvider(this)) { viewModelFactory }
    /**
     * This is assigned in setupRecyclerView; refreshMediaOutlets reads it, so touching it earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mediaOutletsPagedListAdapter: MediaOutletAdapter

    private fun addOutlet(outlet: MediaOutlet) {
        viewModel.mediaOutlets.add(outlet)

        // On close, the chip is already removed from the group, so the checks below count only the
        // remaining chips and turn the button off and restore the hint once none are left.
        addChip(tagsChipGroup, outlet, onClose = {
            viewModel.mediaOutlets.remove(it)
            searchButton.isEnabled = tagsChipGroup.getChipsOf().isNotEmpty()
            searchEditText.hint = if (tagsChipGroup.getChipsOf().isEmpty()) getText(R.string.outlet_name) else null
            refreshPadding()
        })

        // Confirming is possible only while at least one chip is shown.
        searchButton.isEnabled = tagsChipGroup.getChipsOf().isNotEmpty()

        refreshMediaOutlets()
        refreshPadding()
    }

    @SuppressLint("InflateParams")
    private fun addChip(group: ViewGroup, outlet: MediaOutlet, onClose: (mediaOutlet: MediaOutlet) -> Unit) {
        // The chip is inflated with no parent, so its layout comes entirely from the margin params
        // built below.
        val chip = LayoutInflater.from(group.context).inflate(R.layout.view_chip, null) as Chip
        chip.text = outlet.name
        // The 8dp right and bottom margins are converted to pixels to space the chips in the flex
        // layout.
        val marginLayoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            rightMargin = dpToPx(requireContext(), 8f).toInt()
            bottomMargin = dpToPx(requireContext(), 8f).toInt()
        }
        // Chips go in before the group's last child
        group.addView(chip, group.childCount - 1, marginLayoutParams)
        // Removing the chip view before calling onClose matters, because onClose recounts the
        // chips. Re-posting the current text to headlineLabel then refreshes the results.
        chip.setOnCloseIconClickListener {
            group.removeView(chip)
            onClose.invoke(outlet)
            viewModel.headlineLabel.value = "${searchEditText.text}"
            progressBar.makeVisible()
        }
    }

    /**
     * Only children that are Chip instances are collected, and any other children of the layout
     * are skipped.
     */
    private fun FlexboxLayout.getChipsOf(): List<Chip> {
        val targetView = mutableListOf<Chip>()
        for (i in 0 until childCount) {
            val child = (getChildAt(i) as? Chip)
            if (child != null) targetView.add(child)
        }
        return targetView
    }

    /**
     * The chip group and search field switch between two layouts. With chips, the group gets
     * vertical padding and the field has no minimum height. Without chips, the group gets
     * horizontal padding only and the field keeps a button-height minimum.
     */
    private fun refreshPadding() {
        val chip = tagsChipGroup.getChipsOf()
        if (chip.isNotEmpty()) {
            tagsChipGroup.setPadding(
                resources.getDimension(R.dimen.margin_padding_default).toInt(),
                resources.getDimension(R.dimen.margin_padding_medium).toInt(),
                resources.getDimension(R.dimen.margin_padding_default).toInt(),
                resources.getDimension(R.dimen.margin_padding_tiny).toInt()
            )
            searchEditText.setPadding(0, 0, 0, 16)
            searchEditText.minHeight = 0
        } else {
            tagsChipGroup.setPadding(
                resources.getDimension(R.dimen.margin_padding_default).toInt(),
                0,
                resources.getDimension(R.dimen.margin_padding_default).toInt(),
                0
            )
            searchEditText.minHeight = resources.getDimension(R.dimen.button_height).toInt()
            searchEditText.setPadding(0, 0, 0, 0)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupSearchField()
        setupRecyclerView()
        setupSearchButton()
        refreshPadding()

        // Each saved outlet goes through addOutlet, so it gets a chip and is appended to the
        // working list, which onDestroy empties again.
        viewModel.notificationSettings.filters.mediaOutlets.forEach { addOutlet(it) }
        searchEditText.hint = if (tagsChipGroup.getChipsOf().isEmpty()) getText(R.string.media_outlet) else null

        viewModel.mediaOutlets2.observe(viewLifecycleOwner) {
            refreshMediaOutlets()
        }

        progressBar.setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.transparent))
        // The progress bar is shown only while sourceState is LoadingState, and any other state
        // hides it.
        viewModel.sourceState.observe(viewLifecycleOwner) { state ->
            if (state == LoadState.LoadingState) {
                progressBar.makeVisible()
            } else {
                progressBar.makeGone()
            }
        }
    }

    /**
     * This does nothing until mediaOutlets2 holds a value. An empty result hides the progress bar
     * directly, because no rows will appear.
     */
    private fun refreshMediaOutlets() {
        viewModel.mediaOutlets2.value?.let { res ->
            refreshPadding()
            mediaOutletsPagedListAdapter.submitList(res)
            rvMediaOutlets.makeVisible()
            if (res.isEmpty()) {
                progressBar.makeGone()
            }
        }
    }

    private fun setupSearchButton() {
        searchButton.setOnClickListener {
            mainActivity.hideSoftKeyboard()

            // Clearing before addAll replaces the saved filter set with the working list, keeping
            // its order, rather than merging the two.
            viewModel.notificationSettings.filters.mediaOutlets.clear()
            viewModel.notificationSettings.filters.mediaOutlets.addAll(viewModel.mediaOutlets)

            mainActivity.onBackPressed()
        }
    }

    private fun setupRecyclerView() {
        mediaOutletsPagedListAdapter = MediaOutletAdapter(this)
        rvMediaOutlets.apply {
            adapter = mediaOutletsPagedListAdapter
            setHasFixedSize(true)
        }
    }

    private fun setupSearchField() {
        searchEditText.addTextChangedListener(object : TextWatcher {
            // Every edit, including clearing the field, sends the whole text to headlineLabel and
            // shows the progress bar until the load state changes.
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    viewModel.headlineLabel.value = s.toString()
                    progressBar.makeVisible()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        searchEditText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Focusing an empty field posts an empty label, because no text change fires in
                // that case.
                if (searchEditText?.text?.isEmpty() == true) {
                    viewModel.headlineLabel.value = ""
                    progressBar.makeVisible()
                }
            }
        }

        searchEditText.requestFocus()
        mainActivity.showSoftKeyboard()
        searchEditText.hint = if (tagsChipGroup.getChipsOf().isEmpty()) getText(R.string.media_outlet) else null
        // The Done action acts like pressing the search button, saving the selection and going
        // back. Returning true consumes the action, and other actions fall through.
        searchEditText.setOnEditorActionListener{ view, actionId, _ ->
            return@setOnEditorActionListener when(actionId){
                EditorInfo.IME_ACTION_DONE -> {
                    mainActivity.hideSoftKeyboard()
                    searchButton.performClick()
                    true
                }
                else -> false
            }
        }
    }


    override fun onMediaOutletSelected(mediaOutlet: MediaOutlet) {
        addOutlet(mediaOutlet)
        // Clearing the text triggers afterTextChanged with an empty label. The hint stays null
        // because a chip now exists.
        searchEditText.setText(null)
        searchEditText.hint = null
    }

    override fun onDestroy() {
        // The working list lives in the activity-scoped view model, so clearing it keeps unsaved
        // picks from carrying into the next visit.
        viewModel.mediaOutlets.clear()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        setCloseNavigation(true)
    }

    override fun onStop() {
        // The keyboard is hidden before stopping so it does not stay open over the next screen.
        mainActivity.hideSoftKeyboard()
        super.onStop()
    }
}
