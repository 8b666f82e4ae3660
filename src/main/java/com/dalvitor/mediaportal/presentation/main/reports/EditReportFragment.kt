/*
 * Edits an existing report's name and template through an activity-scoped ReportsViewModel. Report
 * data fills the name field and, when it has an HTML summary, a WebView preview. The template
 * dropdown is rebuilt whenever templates are loaded or new report settings arrive. A text watcher
 * keeps Save enabled only for a non-empty name and copies the text into reportData, while dropdown
 * picks go to setSelectedTemplate. Save calls saveReportSettings; a Success result shows a message
 * and navigates up, and a Failure goes to the error component.
 */
package com.dalvitor.mediaportal.presentation.main.reports

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.webkit.WebView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import app.base.BaseFragment
import app.newsfeed.adapter.ReportTemplatesResult
import app.newsfeed.adapter.ReportsViewModel
import app.util.makeGone
import app.util.makeVisible
import app.util.setCloseNavigation
import com.dalvitor.mediaportal.R
import reportcreation.ReportCreateState

class EditReportFragment : BaseFragment() {
    override val layoutId: Int = R.layout.fragment_report_edit

    private val viewModel: ReportsViewModel by activityViewModels { viewModelFactory }

    /**
     * Both lateinit fields are set in setupTemplatesDropdown, which runs before any observer that
     * calls populateTemplates.
     */
    private lateinit var actTemplates: AutoCompleteTextView
    private lateinit var templatesAdapter: ArrayAdapter<String>

    private fun hideSoftKeyboard() {
        ViewCompat.getWindowInsetsController(requireView())?.hide(WindowInsetsCompat.Type.ime())
    }

    private fun setSaveButtonEnabled(enabled: Boolean) {
        requireView().findViewById<Button>(R.id.btnSave).isEnabled = enabled
    }

    /**
     * Example: titles ["A","B"] become [placeholder,"A","B"]. If the settings name is "B", the
     * field shows "B"; if the name is null or matches no title exactly, it shows the placeholder.
     * Passing false to setText sets the text without filtering the dropdown.
     */
    private fun populateTemplates(d: ReportTemplatesResult.TemplatesLoaded) {
        val names = d.reportTemplates.map { it.reportTitle }.toMutableList()
        val placeholder = getString(R.string.input_placeholder_report_no_template)
        names.add(0, placeholder)
        templatesAdapter.clear()
        templatesAdapter.addAll(names)
        val selectedTemplateName = viewModel.reportSettings?.reportTemplateName?.let { templateName ->
            names.firstOrNull { it == templateName }
        }
        actTemplates.setText(selectedTemplateName ?: names[0], false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Clears any earlier result before the observer attaches, so a Success left over from a
        // previous save is not redelivered and the screen does not close at once.
        viewModel.reportUpdateResult.value = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Placed in onDestroy rather than onDestroyView, so the selection survives the view being
        // recreated while the fragment lives.
        viewModel.clearReportSelection()
    }

    override fun onResume() {
        super.onResume()
        setCloseNavigation(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        /** Watchers */
        setupReportNameWatcher()
        // Must come before the observers, because populateTemplates needs actTemplates and
        // templatesAdapter to be initialised.
        setupTemplatesDropdown()
        /** Buttons */
        setupSaveButton()
        /** Observers */
        observeTemplatesState()
        observeReportData()
        observeReportSettings()
        observeUpdateResult()
    }


    private fun observeTemplatesState() {
        viewModel.reportTemplatesState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is ReportTemplatesResult.TemplatesLoaded -> {
                    populateTemplates(state)
                }

                is ReportTemplatesResult.TemplatesError -> {
                    errorComponent.showError(state.exception)
                }

                // The loading and idle states leave the dropdown unchanged.
                ReportTemplatesResult.TemplatesLoading -> {

                }

                ReportTemplatesResult.TemplatesIdle -> {

                }

                else -> {}
            }
        }
    }

    private fun setupReportNameWatcher() {
        requireView().findViewById<TextInputEditText>(R.id.etReportName)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Save is enabled only for a non-empty name, and the stored title always
                    // follows the text.
                    val isTextEmpty = s?.isEmpty() == true
                    setSaveButtonEnabled(!isTextEmpty)
                    viewModel.reportData?.reportTitle = s?.toString() ?: ""
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
    }

    private fun setupSaveButton() {
        requireView().findViewById<Button>(R.id.btnSave).setOnClickListener {
            // The outcome arrives through reportUpdateResult and is handled in
            // observeUpdateResult.
            viewModel.saveReportSettings()
        }
    }

    private fun observeUpdateResult() {
        viewModel.reportUpdateResult.observe(viewLifecycleOwner) { result ->
            when (result) {
                is ReportCreateState.Success -> {
                    mainActivity.showSuccessMessage(
                        getString(R.string.report_updated_successfully)
                    )
                    // Only Success leaves the screen; on Failure the form stays open so the user
                    // can save again.
                    findNavController().navigateUp()
                }

                is ReportCreateState.Failure -> {
                    errorComponent.showError(result.exception)
                }

                ReportCreateState.Empty -> {}
                else -> {}
            }
        }
    }

    private fun observeReportData() {
        viewModel.reportDataLiveData.observe(viewLifecycleOwner) {
            it?.let {
                // Stored in the view model so the name watcher writes later edits into this same
                // object.
                viewModel.reportData = it

                // Hidden first, so a report with a blank or null summary does not keep showing an
                // earlier report's preview.
                requireView().findViewById<LinearLayout>(R.id.llSummary).makeGone()

                viewModel.reportData?.let { data ->
                    if (!data.reportHtmlSummary.isNullOrBlank()) {
                        requireView().findViewById<LinearLayout>(R.id.llSummary)
                            .makeVisible()
                        requireView().findViewById<WebView>(R.id.wbPreviewReport).makeVisible()
                        requireView().findViewById<WebView>(R.id.wbPreviewReport).settings.allowContentAccess =
                            true
                        requireView().findViewById<WebView>(R.id.wbPreviewReport).settings.allowFileAccess =
                            true
                        requireView().findViewById<WebView>(R.id.wbPreviewReport)
                            .isVerticalScrollBarEnabled = true
                        requireView().findViewById<WebView>(R.id.wbPreviewReport)
                            .isHorizontalScrollBarEnabled = true

                        // The summary fragment is wrapped in html and body tags and loaded with a
                        // null base URL and UTF-8 encoding.
                        val htmlData = "<html><body>" + data.reportHtmlSummary + "</body></html>"
                        requireView().findViewById<WebView>(R.id.wbPreviewReport)
                            .loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null)
                    }
                }

                // Setting the text fires the name watcher, which enables Save when it is non-empty
                // and writes the same title back into reportData.
                requireView().findViewById<TextInputLayout>(R.id.tilReportName).editText?.setText(
                    it.reportTitle
                )
            }
        }
    }

    private fun observeReportSettings() {
        viewModel.reportSettingsLiveData.observe(viewLifecycleOwner) {
            it?.let {
                // Stored before the rebuild so populateTemplates reads this template name. If
                // templates are not loaded yet, the templates observer rebuilds later using the
                // same stored settings.
                viewModel.reportSettings = it
                (viewModel.reportTemplatesState.value as? ReportTemplatesResult.TemplatesLoaded)?.let { state ->
                    populateTemplates(state)
                }
            }
        }
    }

    private fun setupTemplatesDropdown() {
        actTemplates = requireView().findViewById<TextInputLayout>(R.id.tilReportTemplate).editText as AutoCompleteTextView
        // With no key listener the field cannot be typed into, so its text comes only from
        // dropdown picks or setText.
        actTemplates.keyListener = null

        templatesAdapter = ArrayAdapter(
            requireContext(),
            R.layout.row_dropdown_select_template,
            R.id.tvTemplateName
        )
        actTemplates.setAdapter(templatesAdapter)
        actTemplates.setOnClickListener {
            hideSoftKeyboard()
        }
        // The end icon is the only control here that opens the list explicitly.
        requireView().findViewById<TextInputLayout>(R.id.tilReportTemplate).setEndIconOnClickListener {
            hideSoftKeyboard()
            actTemplates.showDropDown()
        }

        // Any pick, including the placeholder, enables Save while the name is not empty.
        actTemplates.setOnItemClickListener { _, _, position, _ ->
            setSaveButtonEnabled(requireView().findViewById<TextInputEditText>(R.id.etReportName).text?.isNotEmpty() == true)
            // Position 0 is the "no template" placeholder
            if (position > 0) {
                (viewModel.reportTemplatesState.value as? ReportTemplatesResult.TemplatesLoaded)?.let {
                    // Matches the picked row by exact title, and the first match wins when titles
                    // repeat. If no title matches, setSelectedTemplate receives null, just as with
                    // the placeholder.
                    val selectedTemplate = it.reportTemplates.firstOrNull { template ->
                        template.reportTitle == templatesAdapter.getItem(position)
                    }
                    viewModel.setSelectedTemplate(selectedTemplate)
                }
            } else {
                viewModel.setSelectedTemplate(null)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
