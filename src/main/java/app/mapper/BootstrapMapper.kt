/*
 * Flattens the nested bootstrap response into one Bootstrap model holding Android version limits,
 * maintenance status and text, content links, network timeout and feed limit.
 */
package app.mapper

import com.dalvitor.mediaportal.data.network.models.BootstrapResponse
import com.dalvitor.mediaportal.domain.models.Bootstrap
import com.dalvitor.mediaportal.domain.models.ServerMaintenanceInfo

import javax.inject.Inject
import javax.inject.Singleton

import mapper.Mapper

@Singleton
class BootstrapMapper @Inject constructor(): Mapper<BootstrapResponse, Bootstrap>() {

    /**
     * The feed limit falls back to 10 when the response leaves it null. The other fields are
     * copied as they are, with the maintenance title and message paired into one info object.
     */
    override fun map(from: BootstrapResponse): Bootstrap = Bootstrap(
        minimumVersion = from.versioning.androidVersioningInfo.minimumSupported,
        unSupportedVersions = from.versioning.androidVersioningInfo.unsupported,
        isServerUnderMaintenance = from.maintenance.isActive,
        serverMaintenanceInfo = ServerMaintenanceInfo(from.maintenance.title, from.maintenance.message),
        privacyPolicy = from.appSettings.contentUrls.privacyPolicy,
        termsAndConditions = from.appSettings.contentUrls.termsAndConditions,
        networkTimeout = from.appSettings.generalSettings.networkTimeout,
        maxFeed = from.appSettings.generalSettings.maxFeedLimit ?: 10
    )
}
