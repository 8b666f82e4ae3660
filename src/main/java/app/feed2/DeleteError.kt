/*
 * Pairs a feed tile with the exception raised when deleting it failed.
 */
package app.feed2

import com.dalvitor.mediaportal.domain.models.FeedTile

class DeleteError(val feedTile: FeedTile, val exception: Exception)
