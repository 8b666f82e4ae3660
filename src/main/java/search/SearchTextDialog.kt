package search

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import app.topics.TopicViewModel
import topic.keyword.KeywordDialogFragment

/**
 * Edits a topic's search text in the keyword dialog: the text is validated by the server like a new
 * topic's keyword, then written into the edited topic through the activity's TopicViewModel.
 */
object SearchTextDialog {
    fun show(fragmentManager: FragmentManager, searchText: String): KeywordDialogFragment {
        val dialog = KeywordDialogFragment.show2(fragmentManager, searchText)
        dialog.setKeywordListener(object : KeywordDialogFragment.KeywordListener {
            override fun onKeywordSelected(keyword: String) {
                ViewModelProvider(dialog.requireActivity(), dialog.viewModelFactory)
                    .get(TopicViewModel::class.java).updateKeyword(keyword)
            }
        })
        return dialog
    }
}
