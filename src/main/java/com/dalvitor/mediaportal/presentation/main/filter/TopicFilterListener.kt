/*
 * Callback that receives both the previous and updated topic lists.
 */
package com.dalvitor.mediaportal.presentation.main.filter

import com.dalvitor.mediaportal.domain.models.Topic

interface TopicFilterListener {
    fun onTopicsChanged(oldList: List<Topic>, newList: List<Topic>)

}
