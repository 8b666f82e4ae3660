/*
 * Wraps the product name of a visual response in a SimpleText; no other response field is used.
 */
package app.mapper

import android.content.Context
import com.dalvitor.mediaportal.data.network.models.VisualResponse
import com.dalvitor.mediaportal.domain.models.SimpleText
import mapper.Mapper
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class VisualTextMapper @Inject constructor(private val context: Context) : Mapper<VisualResponse, SimpleText>() {
  override fun map(from: VisualResponse): SimpleText {
    return SimpleText(from.productName)
  }
}
