/*
 * Turns the per-media-type counts from a coverage folder response into category totals.
 */
package app.mapper

import com.dalvitor.mediaportal.data.network.models.CoverageFolderResponse
import com.dalvitor.mediaportal.domain.models.CoverageFolder

import javax.inject.Inject
import javax.inject.Singleton

import mapper.Mapper

@Singleton
class CoverageFolderMapper @Inject constructor() :
	Mapper<CoverageFolderResponse, CoverageFolder>() {
	override fun map(from: CoverageFolderResponse): CoverageFolder = with(from) {
		// Each nullable count is taken as 0 when missing. Print sums magazines and newspapers.
		// Broadcast sums FM, AM, TV and image/video. Social sums social network, blog and forum.
		// For example, magazine 3 and newspaper null give totalPrint 3.
		CoverageFolder(
			totalItem = totalRows?.toInt() ?: 0,

			totalPrint =
				(magazineCount?.toInt() ?: 0) + (newsPaperCount?.toInt() ?: 0),

			totalBroadcast =
				(fmRadioCount?.toInt() ?: 0) + (amRadioCount?.toInt() ?: 0)
						+ (tvCount?.toInt() ?: 0)
						+ (imageAndVideosCount?.toInt() ?: 0),

			totalOnline = internetCount?.toInt() ?: 0,

			totalSocial =
				(socialNetworkCount?.toInt() ?: 0) + (blogCount?.toInt() ?: 0)
						+ (forumCount?.toInt() ?: 0)
		)
	}
}
