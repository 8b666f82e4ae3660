/*
 * Turns a feed tile response into a FeedTile by parsing its comma-separated media type ids into
 * filter items and passing the other fields through, with a missing search text becoming an empty
 * string.
 */
package app.mapper

import com.dalvitor.mediaportal.data.network.models.FeedTileResponse
import com.dalvitor.mediaportal.domain.models.FeedTile
import com.dalvitor.mediaportal.domain.models.MediaType
import com.dalvitor.mediaportal.presentation.main.filter.FilterItem
import com.dalvitor.mediaportal.presentation.main.filter.FilterOption
import mapper.Mapper
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FeedTileMapper @Inject constructor() : Mapper<FeedTileResponse, FeedTile>() {
  override fun map(from: FeedTileResponse): FeedTile {
      val mediaTypeList = mutableListOf<FilterItem>()
      //Parse media type
      val mediaTypeId = from.mediaTypeIds ?: ""
      if (mediaTypeId.isNotEmpty()) {
          // Each piece must be a plain integer or toInt throws; for "1,4" each id becomes an item
          // when ofMediaType knows it, and unknown ones are skipped.
          mediaTypeId.split(",").forEach { everyMediaTypeId ->
              val mediaTypeFilterItem = FilterItem.ofMediaType(MediaType.ofValue(everyMediaTypeId.toInt()))
              mediaTypeFilterItem?.let {
                  mediaTypeList.add(it)
              }
          }
      }

      // With no ids, or none recognised, the tile gets every media type item except the all item.
      if (mediaTypeList.isEmpty()) {
          mediaTypeList.addAll(FilterOption.FEED_FILTER_MEDIA_TYPE.getFilterItems().toMutableList().apply {
              remove(FilterItem.FILTER_ITEM_ALL_MEDIA_TYPE)
          })
      }

      return FeedTile(
          savedSearchID = from.savedSearchID,
          userId = from.userId,
          supportSyndication = from.supportSyndication,
          sortOrder = from.sortOrder,
          searchText = from.searchText ?: "",
          mediaTypeList = mediaTypeList,
          title = from.title
      )
  }
}
