/*
 * Lets the user choose whether the topic filter includes or excludes the chosen outlets, and shows
 * how many outlets are selected. Either choice is sent to the shared TopicViewModel, puts a check
 * mark on the chosen label and reveals the outlet row. Tapping that row opens the outlet list.
 * When the view is created, the stored mode is replayed through the same click handlers. The row's
 * subtitle is refreshed whenever createSuccess emits true.
 */
package com.dalvitor.mediaportal.presentation.main.topics.create.filter.mediaoutlet

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import app.base.BaseFragment
import app.topics.TopicViewModel
import app.util.makeGone
import app.util.makeVisible
import com.dalvitor.mediaportal.R

class TopicsCreateFilterMediaOutletFragment : BaseFragment() {

    private val viewModel by activityViewModels<TopicViewModel> { viewModelFactory }

    override val layoutId: Int get() = R.layout.fragment_create_topic_filter_media_outlet
    /**
     * Only a true value refreshes the subtitle. With 3 outlets it shows the plural text formatted
     * with 3; with 0 it shows the none text.
     */
    private fun updateSelectedCount(success: Boolean) {
        if (success) {
            viewModel.let {
                var mediaOutletList = it.selectedOutlets
                if(mediaOutletList.size>0)
                {

                    requireView().findViewById<View>(R.id.mediaOutlet)
                        .findViewById<TextView>(R.id.subTitleTextView)
                        .setText(resources.getQuantityString(R.plurals.selected_outlet,mediaOutletList.size,mediaOutletList.size))
                }else{
                    requireView().findViewById<View>(R.id.mediaOutlet)
                        .findViewById<TextView>(R.id.subTitleTextView)
                        .setText(getString(R.string.none))
                }

            }
        }
    }
    /**
     * Records the include mode in the view model, checks its label and clears the other, then
     * shows the outlet row. onExcludeClick does the same with the exclude mode.
     */
    private fun onIncludeClick(view : View) {
        viewModel.updateSourceOutlets(TopicViewModel.FilterMode.INCLUDE)
        highlightSelectedFilter(requireView().findViewById<TextView>(R.id.include_text_view))
        requireView().findViewById<View>(R.id.mediaOutlet).makeVisible()
    }
    private fun onExcludeClick(view : View) {
        viewModel.updateSourceOutlets(TopicViewModel.FilterMode.EXCLUDE)
        highlightSelectedFilter(requireView().findViewById<TextView>(R.id.exclude_text_view))
        requireView().findViewById<View>(R.id.mediaOutlet).makeVisible()
    }

    /**
     * The flag is true only when nothing is selected yet; the list screen watches it and then
     * opens the add screen at once.
     */
    private fun onMediaOutletClick(view: View) {
        viewModel.getSaveEnabled()?.value=viewModel.selectedOutlets.isEmpty()

        findNavController().navigate(R.id.action_nav_media_out_let)
    }

    /**
     * The given label gets the blue check on its right side, and whichever of the two labels is
     * not the given one loses its drawables. Passing null clears both labels.
     */
    private fun highlightSelectedFilter(view: TextView?) {
        val colorTint: Drawable?
        colorTint = ResourcesCompat.getDrawable(
            resources, R.drawable.ic_check_blue_active, requireContext().theme
        )


        view?.setCompoundDrawablesWithIntrinsicBounds(null, null, colorTint, null)
        listOf(
            requireView().findViewById<TextView>(R.id.include_text_view),
            requireView().findViewById<TextView>(R.id.exclude_text_view)
        ).filter { it != view }
            .forEach { it.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null) }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If createSuccess is null, nothing is observed and the subtitle changes only through the
        // direct call below.
        viewModel.createSuccess?.observe(viewLifecycleOwner) {
            updateSelectedCount(it)

        }

        requireView().findViewById<View>(R.id.mediaOutlet).apply {
            findViewById<TextView>(R.id.titleTextView).setText(getString(R.string.selected_outlets))
            findViewById<TextView>(R.id.subTitleTextView).apply {
                setText(getString(R.string.none))
                makeVisible()
            }
        }

        // Fills the subtitle once right away instead of waiting for an emission.
        updateSelectedCount(true)

        requireView().findViewById<TextView>(R.id.include_text_view).setOnClickListener {
            onIncludeClick(it)
        }

        requireView().findViewById<TextView>(R.id.exclude_text_view).setOnClickListener {
            onExcludeClick(it)
        }

        requireView().findViewById<View>(R.id.mediaOutlet).setOnClickListener {
            onMediaOutletClick(it)
        }


        // The stored mode is replayed through its tap handler; without one, clear the check marks
        // and hide the outlet row.
        when (viewModel.getSelectedFilterMode()) {
            // Replaying the click also calls updateSourceOutlets again with the same mode.
            TopicViewModel.FilterMode.INCLUDE -> requireView().findViewById<TextView>(R.id.include_text_view).performClick()
            TopicViewModel.FilterMode.EXCLUDE -> requireView().findViewById<TextView>(R.id.exclude_text_view).performClick()
            else -> {
                highlightSelectedFilter(null)
                requireView().findViewById<View>(
                    R.id.mediaOutlet
                ).makeGone()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
