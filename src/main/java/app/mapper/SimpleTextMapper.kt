/*
 * Maps a mention response to a SimpleText whose name is the mention's product name. No other field
 * of the response is carried over.
 */
package app.mapper

import android.content.Context

import com.dalvitor.mediaportal.data.network.models.MentionResponse
import com.dalvitor.mediaportal.domain.models.SimpleText

import javax.inject.Inject
import javax.inject.Singleton

import mapper.Mapper

@Singleton
class SimpleTextMapper @Inject constructor(private val context: Context) :
	Mapper<MentionResponse, SimpleText>() {
	override fun map(from: MentionResponse): SimpleText =
		SimpleText(
			name = from.productName
		)
}
