/*
 * A fragment that only supplies R.layout.fragment_topic_filter as its layoutId to BaseFragment.
 */
package app.filter

import app.base.BaseFragment
import com.dalvitor.mediaportal.R

class TopicFilterFragment : BaseFragment() {

    override val layoutId: Int
        get() = R.layout.fragment_topic_filter

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
