/*
 * Callback that receives the chosen brief scope, the briefs to use and the full brief list.
 */
package app.briefs

import app.topics.TopicViewModel
import com.dalvitor.mediaportal.domain.models.Brief

interface OnBriefSelectedListener {
    fun onBriefSelected(scope: TopicViewModel.BriefScope, briefList: List<Brief>?, allBriefs: List<Brief>)
}
