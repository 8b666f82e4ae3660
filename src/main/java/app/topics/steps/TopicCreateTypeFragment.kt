package app.topics.steps

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import app.base.BaseFragment
import app.topics.TopicViewModel
import app.topics.TopicViewModel.CreateTopicMode
import com.dalvitor.mediaportal.R
import kotlinx.android.synthetic.main.fragment_topic_create_type.*

/**
 * First step of the create topic wizard: an automated topic (with filters) or an empty one (the
 * wizard ends at the visibility step). The choice is kept in the activity's TopicViewModel.
 */
class TopicCreateTypeFragment : BaseFragment() {

    private val viewModel: TopicViewModel by activityViewModels { viewModelFactory }

    override val layoutId: Int = R.layout.fragment_topic_create_type

    private fun highlightSelected(view: TextView) {
        val drawable = ResourcesCompat.getDrawable(
            resources, R.drawable.ic_check_blue_active, requireContext().theme
        )
        listOf(tvTypeAutomated, tvTypeEmpty).forEach {
            it.setCompoundDrawablesWithIntrinsicBounds(null, null, if (it == view) drawable else null, null)
        }
    }

    override fun onResume() {
        super.onResume()
        // The draft gets the type shown as selected.
        if (viewModel.createTopicOption.value == CreateTopicMode.EMPTY) viewModel.setEmptyTopicType()
        else viewModel.setAutomatedTopicType()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.createTopicOption.observe(viewLifecycleOwner) {
            highlightSelected(if (it == CreateTopicMode.EMPTY) tvTypeEmpty else tvTypeAutomated)
        }
        tvTypeAutomated.setOnClickListener { viewModel.setAutomatedTopicType() }
        tvTypeEmpty.setOnClickListener { viewModel.setEmptyTopicType() }
    }
}
