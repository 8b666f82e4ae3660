/*
 * Shows a full-screen dialog where the user edits a keyword, pre-filled from the constructor
 * argument. Tapping the toolbar's done action trims the text and checks it locally. If that
 * passes, the keyword goes to KeywordValidationViewModel for validation while a loading dialog is
 * shown. On success the registered KeywordListener gets the keyword and the dialog closes; on
 * failure an alert explains why. Callers should register the listener through setKeywordListener
 * right after show2 returns, because a missing listener just means the result is dropped.
 */
package topic.keyword

import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.feed.report.BaseFragment
import app.topics.TopicViewModel
import app.util.Result
import app.util.containsSpecialChars
import app.util.hideSoftKeyboard
import app.util.showAlertDialog
import app.util.showLoadingDialog
import com.dalvitor.mediaportal.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class KeywordDialogFragment(private val initialKeyword: String) :
    BaseFragment() {
    /**
     * Receives the keyword only after both the local checks and the view model validation succeed.
     */
    interface KeywordListener {
        fun onKeywordSelected(keyword: String)
    }

    /**
     * Scoped to the activity, so it is shared beyond this dialog; here it is only used to clear
     * the keyword when the input is blank.
     */
    private val validationViewModel: TopicViewModel by activityViewModels { viewModelFactory }

    /**
     * Scoped to this fragment, so its subscriptions live only as long as the dialog.
     */
    private val keywordViewModel: KeywordValidationViewModel by viewModels { viewModelFactory }

    private var menu: Menu? = null
    private val layoutResId = R.layout.fragment_topic_create_keyword
    private var listener: KeywordListener? = null

    companion object {
        /**
         * Returns the shown instance so the caller can attach a listener; the fragment is added
         * under the tag "keyword_dialog".
         */
        fun show2(
            fragmentManager: FragmentManager,
            keyword: String
        ): KeywordDialogFragment {
            val fragment = KeywordDialogFragment(keyword)
            fragment.show(fragmentManager, "keyword_dialog")
            return fragment
        }
    }

    fun setKeywordListener(lis: KeywordListener) {
        listener = lis
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the full-screen dialog theme; onStart then stretches the window to match the parent
        // in both dimensions.
        setStyle(STYLE_NORMAL, R.style.brief_full_screen_dialog_theme)
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // The status bar colour is set only when the SDK version is at least M.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window?.statusBarColor = resources.getColor(R.color.neutral_900, null)
            }
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        menu = requireView().findViewById<Toolbar>(R.id.toolbar).menu

        requireView().findViewById<EditText>(R.id.keywordEditText).apply {
            setText(initialKeyword)
        }
    }

    override val layoutId: Int get() = layoutResId

    private fun setupToolbar() {
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onNavigationClick(it)
        }
        requireView().findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener { menuItem ->
            onMenuItemClick(menuItem)
        }
    }

    private fun onNavigationClick(view: View): Unit = dismiss()

    /**
     * Returns true for every item, so all menu clicks are treated as handled, even ids other than
     * done.
     */
    private fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_topic_keyword_done -> submitKeyword()
        }
        return true
    }

    /**
     * Hides the keyboard first, then applies checks in order. Blank input clears the shared
     * keyword and closes the dialog. A single character such as "a" shows the length error. Text
     * with special characters shows the unsupported-characters error. A false result means no
     * request is made.
     */
    private fun validateKeyword(keyword: String): Boolean {
        requireContext().hideSoftKeyboard()
        if (keyword.isEmpty() || keyword.isBlank()) {
            validationViewModel.updateKeyword("")
            dismiss()
            return false
        } else if (keyword.length == 1) {
            showErrorDialog(
                getString(R.string.keyword_length),
                getString(R.string.keyword_length_message)
            )
            return false
        } else if (keyword.containsSpecialChars()) {
            showErrorDialog(
                getString(R.string.unsupported_characters),
                getString(R.string.unsupported_characters_message)
            )
            return false
        }
        return true
    }

    private fun showErrorDialog(
        title: String,
        msg: String
    ) {
        requireContext().showAlertDialog(title, msg).show()
    }

    /**
     * By default the keyword is the trimmed field text, so "  news " is validated as "news".
     */
    private fun submitKeyword(keyword: String = requireView().findViewById<EditText>(R.id.keywordEditText).text.toString().trim()) {
        if (!validateKeyword(keyword))
            return
        else {
            val loadingDialogFragment = requireActivity().showLoadingDialog()
            lifecycleScope.launch {
                loadingDialogFragment.show(requireActivity().supportFragmentManager, "LoadingDialog")
                // Waits half a second after the loading dialog appears before sending the
                // validation request.
                delay(500)
                // Suspends until the view model's subscription completes the result.
                val result = keywordViewModel.validateKeyword(keyword)
                when (result) {
                    is Result.Success -> {
                        loadingDialogFragment.dismiss()
                        listener?.onKeywordSelected(keyword)
                        dismiss()
                    }
                    is Result.Error -> {
                        loadingDialogFragment.dismiss()
                        showErrorDialog(getString(R.string.syntax_error), result.message)
                    }
                    is Result.Failed -> {
                        loadingDialogFragment.dismiss()
                        // A Failed result with no title shows the alert with an empty title.
                        showErrorDialog(result.title ?: "", result.message)
                    }
                    else -> Unit
                }
            }
        }
    }

}
