package reportcreation

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.activityViewModels
import app.base.BaseFragment
import app.base.showError
import app.newsfeed.adapter.ReportTemplatesResult
import app.newsfeed.adapter.ReportsViewModel
import app.util.makeGone
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import com.dalvitor.mediaportal.R

class CreateReportTemplateFragment : BaseFragment() {

    private val supportActivity: AppCompatActivity by lazy {
        activity as AppCompatActivity
    }
    private val viewModel: ReportsViewModel by activityViewModels { viewModelFactory }

    override val layoutId: Int get() = R.layout.fragment_create_report_template

    private lateinit var templatesAdapter: ArrayAdapter<String>
    private lateinit var actTemplates: AutoCompleteTextView

    override fun onStart() {
        super.onStart()
        supportActivity.supportActionBar?.hide()
        supportActivity.findViewById<BottomNavigationView>(R.id.bottom_nav).makeGone() // make bottom navigation view gone
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTemplateDropdown()
        observeTemplates()
    }


    private fun setupTemplateDropdown() {
        actTemplates =
            requireView().findViewById<TextInputLayout>(R.id.flDropdownTemplateSelect).editText as AutoCompleteTextView
        // With no key listener the field cannot be typed into, so a value comes only from the
        // list.
        actTemplates.keyListener = null
        templatesAdapter =
            ArrayAdapter(requireContext(), R.layout.row_dropdown_select_template, R.id.tvTemplateName)
        actTemplates.setAdapter(templatesAdapter)
        actTemplates.setOnItemClickListener { _, _, position, _ ->
            onTemplateSelected(position)

        }
    }

    private fun onTemplateSelected(position: Int) {
        // The placeholder row is matched by its text, so a template titled the same would also
        // clear the template id.
        if (templatesAdapter.getItem(position) != getString(R.string.input_placeholder_report_no_template)) {
            templatesAdapter.getItem(position)?.let { it1 ->
                viewModel.reportDraft.value?.reportTemplateId = viewModel.findTemplateIdByName(it1)
            }
        } else {
            viewModel.reportDraft.value?.reportTemplateId = null
        }
    }

    private fun observeTemplates() {
        // Bound to the view lifecycle, so the observer is removed when the view is destroyed.
        viewModel.templatesState.observe(viewLifecycleOwner, { result ->
            when (result) {
                is ReportTemplatesResult.TemplatesLoaded -> {
                    val templateNames = result.reportTemplates.map { it.reportTitle }.toMutableList()
                    // The placeholder goes at index 0, so the list is never empty and it is the
                    // default entry.
                    templateNames.add(0, getString(R.string.input_placeholder_report_no_template))
                    templatesAdapter.clear()
                    templatesAdapter.addAll(templateNames)
                    // False stops the adapter filtering on this text. Setting text fires no item
                    // click, so the draft's template id is not reset.
                    actTemplates.setText(templateNames[0], false)

                }
                is ReportTemplatesResult.TemplatesError -> {
                    errorComponent.showError(result.exception)
                }
            }
        })
    }

}
