/*
 * Shows and edits the filter, keyword and brief settings of a topic being created, all kept in an
 * activity-scoped TopicViewModel so the other creation screens share the same values. onCreate
 * asks the view model to load briefs and default flags when they are missing. onViewCreated wires
 * the rows to navigation, the keyword dialog and the brief dialog, and observes keyword and
 * saveSuccess2 updates. Choices come back through the two listener callbacks, which write them
 * into the view model before refreshing the labels.
 */
package app.topic.create

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import app.base.BaseFragment
import app.briefs.BriefFilterDialog
import app.briefs.OnBriefSelectedListener
import app.topiccreate.TopicCreateViewModel.FilterListModel as FilterItem
import app.topics.TopicViewModel
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.domain.models.Brief
import kotlinx.android.synthetic.main.fragment_topic_create_filters.*
import topic.keyword.KeywordDialogFragment

class TopicCreateFiltersFragment : BaseFragment(), OnBriefSelectedListener,
    KeywordDialogFragment.KeywordListener {
    private val viewModel: TopicViewModel by activityViewModels { viewModelFactory }

    override val layoutId: Int = R.layout.fragment_topic_create_filters
    /**
     * Returns the first filter whose isSet is true, or null for a null list or when no filter is
     * set.
     */
    private fun findSelectedFilter(filterList: List<FilterItem>?): FilterItem? {
        if (filterList != null) {
            filterList.listIterator().forEach {
                if (it.isSet) return it
            }
        }

        return null
    }

    /**
     * A null list counts as 0, the same as a list with nothing set.
     */
    private fun countSelectedFilters(filterList: List<FilterItem>?): Int {
        var count = 0
        if (filterList != null) {
            filterList.listIterator().forEach {
                if (it.isSet) count += 1
            }
        }
        return count
    }

    /**
     * Only true opens the dialog; openFilterDialog then writes false back, so the emission that
     * follows is ignored.
     */
    private fun onFlagTriggered(saveSuccess: Boolean): Unit {
        if (saveSuccess) {
            openFilterDialog()
        }
    }

    /**
     * With 0 set the label reads the none string and with 1 it reads that filter's title. With 3
     * set it reads the first set title plus the and_others plural with quantity 2. The count can
     * never exceed filters.size, so the last branch covers every count above 1.
     */
    private fun updateFilterLabel(filters: List<FilterItem>) {
        val featuredFilterCount = countSelectedFilters(filters)

        if (featuredFilterCount == 0) tvFilterValue.text = getString(R.string.none)
        else if (featuredFilterCount == 1) tvFilterValue.text = findSelectedFilter(filters)?.title
        else if (featuredFilterCount in 2..filters.size) {

            var selected = ""
            findSelectedFilter(filters)?.title.let { selected += "$it " }
            selected += resources.getQuantityString(
                R.plurals.and_others, featuredFilterCount - 1, featuredFilterCount - 1
            )
            selected += " "

            tvFilterValue.text = selected
        }
    }

    /**
     * Only INDIVIDUAL_BRIEFS shows a count, e.g. 2 selected briefs gives the
     * selected_individual_brief plural for 2; a null or empty list shows no_brief_selected, and
     * any other scope shows all_briefs.
     */
    private fun updateBriefLabel(
        selectedHeader: TopicViewModel.BriefScope,
        briefList: List<Brief>?,
    ): Unit {
        when (selectedHeader) {
            TopicViewModel.BriefScope.INDIVIDUAL_BRIEFS -> {

                if (briefList != null && briefList.isNotEmpty()) tvTopicSourceValue.text =
                    resources.getQuantityString(
                        R.plurals.selected_individual_brief, briefList.size, briefList.size
                    )
                else tvTopicSourceValue.text = resources.getString(R.string.no_brief_selected)

            }
            else -> tvTopicSourceValue.text = getString(R.string.all_briefs)
        }
    }

    private fun openFilterDialog() {
        val briefs = viewModel.briefs
        // The dialog opens only when the view model already holds a brief list.
        if (briefs != null)
            BriefFilterDialog.newInstance(
                this@TopicCreateFiltersFragment.childFragmentManager,
                this@TopicCreateFiltersFragment.stopDisposables,
                viewModel.briefType,
                briefs,
                viewModel.selectedBriefs,
                this@TopicCreateFiltersFragment
            )
        // Runs whether or not the dialog opened, so an observer attached after view recreation
        // does not get true again and reopen the dialog.
        viewModel.saveSuccess2?.value = false
    }

    override fun onKeywordSelected(keyword: String) {
        viewModel.updateKeyword(keyword)
    }

    override fun onBriefSelected(
        selectedHeader: TopicViewModel.BriefScope,
        selectedList: List<Brief>?,
        briefList: List<Brief>,
    ) {
        // The selection is stored before the label is redrawn, and the label uses the same
        // selectedList.
        viewModel.updateBriefSelection(selectedHeader, selectedList)
        updateBriefLabel(selectedHeader, selectedList)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Briefs are fetched only when none are held yet, so recreating the fragment does not
        // refetch them.
        if (viewModel.briefs.isNullOrEmpty()) {
            viewModel.refreshTopicBriefs()
        }

        if (viewModel.getLocationMap().isNullOrEmpty()) {
            viewModel.setBooleanFlagDefault()
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the label picks up changes made on the filter list screen that
        // llFilter opens. Filters are read again after building so the label shows what
        // buildFilterSections stored.
        if (viewModel.preferences.getFilters().isEmpty()) viewModel.buildFilterSections()
        updateFilterLabel(viewModel.preferences.getFilters())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        llFilter.setOnClickListener {
            findNavController().navigate(R.id.action_nav_topic_create_screen_to_nav_topic_create_filter_list_screen)
        }

        keyword_container.setOnClickListener {
            KeywordDialogFragment.show2(
                childFragmentManager, viewModel.newTopic?.keyword ?: ""
            )
                .setKeywordListener(this@TopicCreateFiltersFragment)
        }

        viewModel.keywordUpdates.observe(viewLifecycleOwner) {
            // A null or empty keyword shows the literal "None".
            tvKeyword.text = it.takeIf { !it.isNullOrEmpty() } ?: "None"
        }

        // Without a briefType, the brief label keeps its layout text.
        viewModel.briefType?.let {

            updateBriefLabel(it, viewModel.selectedBriefs)
        }

        featured.setOnClickListener {
            when {
                // With no briefs loaded, a refresh is requested instead of opening an empty
                // dialog.
                viewModel.briefs.isNullOrEmpty() -> viewModel.refreshTopicBriefs(true)
                else -> openFilterDialog()
            }
        }

        viewModel.saveSuccess2?.observe(viewLifecycleOwner) {
            onFlagTriggered(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
