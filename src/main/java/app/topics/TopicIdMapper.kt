package app.topics

import com.dalvitor.mediaportal.domain.models.Topic

// Turns a topic into the text of its id.
private object TopicIdMapper : (Topic) -> CharSequence
{
    // Text comes from topicId's own toString, with no extra formatting.
    override fun invoke(it: Topic): CharSequence
    {
        return it.topicId.toString()
    }
}
