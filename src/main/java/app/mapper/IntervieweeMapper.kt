/*
 * Wraps the interviewee field of a response in a SimpleText, so one interviewee response yields
 * one text entry and no other field is copied.
 */
package app.mapper

import android.content.Context
import com.dalvitor.mediaportal.data.network.models.IntervieweeResponse
import com.dalvitor.mediaportal.domain.models.SimpleText
import mapper.Mapper
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class IntervieweeMapper @Inject constructor(private val context: Context) : Mapper<IntervieweeResponse, SimpleText>() {
  override fun map(from: IntervieweeResponse): SimpleText {
    return SimpleText(from.interviewee)
  }
}
