/*
 * Lets the user make the topic being created private or shared, through the activity-scoped
 * TopicViewModel. Row taps only call the view model's setters; the topicVisibility observer then
 * moves the check mark and shows the shared-users row for SHARED only. The shared-user count is
 * filled when the view is created and again whenever dataLoading emits true.
 */
package app.topic.create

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
import kotlinx.android.synthetic.main.fragment_topic_create_visibility.*

class TopicCreateVisibilityFragment : BaseFragment() {

    private val viewModel: TopicViewModel by activityViewModels { viewModelFactory }

    override val layoutId: Int = R.layout.fragment_topic_create_visibility

    // False leaves the label as it is. True shows the plural count when there are shared users, or
    // the none string when there are none.
    private fun updateSharedCount(value: Boolean): Unit = if (value) {
        val sharedUser = viewModel.loadSharedUsers().size

        if (sharedUser > 0) tvUserSharedValue.text = resources.getQuantityString(
            R.plurals.selected_shared_user, sharedUser, sharedUser
        )
        else tvUserSharedValue.text = getString(R.string.none)
    } else Unit

    // The check goes on the given view and is cleared from the other of the two rows; a null view
    // clears both.
    private fun highlightSelected(view: TextView?) {
        val drawable = ResourcesCompat.getDrawable(
            resources, R.drawable.ic_check_blue_active, requireContext().theme
        )
        view?.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        val otherView = listOf(tvUserPrivate, tvUserShared).filter { it != view }

        otherView.forEach { it?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null) }

    }

    private fun toggleSharedPanel(view: TextView) {
        if (view == tvUserShared) sharedToOthers.makeVisible()
        else sharedToOthers.makeGone()

    }


    override fun onResume() {
        super.onResume()
        // Removing observers first keeps repeated resumes from stacking several observers on the
        // same view lifecycle.
        viewModel.dataLoading?.removeObservers(viewLifecycleOwner)
        viewModel.dataLoading?.observe(viewLifecycleOwner) {
            updateSharedCount(it)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.topicVisibility.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            val selected = when (it) {
                TopicViewModel.TopicVisibility.PRIVATE -> tvUserPrivate
                TopicViewModel.TopicVisibility.SHARED -> tvUserShared
            }
            highlightSelected(selected)
            toggleSharedPanel(selected)
        }

        updateSharedCount(true)

        tvUserPrivate?.setOnClickListener {
            viewModel.setPrivateVisibility()
        }

        tvUserShared?.setOnClickListener {
            viewModel.setSharedVisibility()
        }

        sharedToOthers?.setOnClickListener {
            // saveEnabled2 becomes true only when no users are shared yet, and is set before the
            // share screen opens.
            viewModel.saveEnabled2?.value = viewModel.loadSharedUsers().isEmpty()
            findNavController().navigate(R.id.action_nav_topic_create_share)
        }
        // Called last, after the topicVisibility observer is attached, so the resulting value
        // reaches it.
        viewModel.updateTopicVisibility()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
