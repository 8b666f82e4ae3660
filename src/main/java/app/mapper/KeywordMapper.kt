/*
 * Copies the keyword text and its count from a network keyword response into a domain Keyword,
 * with no other transformation.
 */
package app.mapper

import android.content.Context
import com.dalvitor.mediaportal.data.network.models.KeywordResponse
import com.dalvitor.mediaportal.domain.models.Keyword
import mapper.Mapper
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class KeywordMapper @Inject constructor(
    private val context: Context
): Mapper<KeywordResponse, Keyword>() {

    override fun map(from: KeywordResponse): Keyword {
        return Keyword(keyword = from.keyword, count = from.count)
    }
}
