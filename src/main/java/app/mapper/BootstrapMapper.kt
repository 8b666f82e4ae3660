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
     * Flattens the nested bootstrap response into the domain model. maxFeedShow falls back to 10
     * when the server sends no maxFeedLimit. Other fields are copied as received.
     */
    override fun map(from: BootstrapResponse): Bootstrap = Bootstrap(
        minSupportedVersionCode = from.versioning.androidVersioningInfo.minimumSupported,
        maxUnsupportedVersionCode = from.versioning.androidVersioningInfo.unsupported,
        isServerMaintained = from.maintenance.isActive,
        maintenanceInfo = ServerMaintenanceInfo(from.maintenance.title, from.maintenance.message),
        privacyPolicy = from.appSettings.contentUrls.privacyPolicy,
        tnc = from.appSettings.contentUrls.termsAndConditions,
        networkTimeout = from.appSettings.generalSettings.networkTimeout,
        maxFeedShow = from.appSettings.generalSettings.maxFeedLimit ?: 10
    )
}
