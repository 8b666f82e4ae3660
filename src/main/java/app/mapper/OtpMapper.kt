/*
 * Turns an OTP response into an Otp. The message is always copied. When content is present, its
 * id, email and user list are copied too, with each user converted by toOtpData.
 */
package app.mapper

import com.dalvitor.mediaportal.data.network.models.OtpResponse
import com.dalvitor.mediaportal.data.network.models.UserResponse
import com.dalvitor.mediaportal.domain.models.Otp
import com.dalvitor.mediaportal.domain.models.OtpData
import mapper.Mapper
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class OtpMapper @Inject constructor() : Mapper<OtpResponse, Otp>() {
  override fun map(from: OtpResponse): Otp {
      val otp = Otp(message = from.message)
      // With no content the Otp keeps its default id, email and users.
      from.content?.let { content ->
          otp.id = content.id
          otp.email = content.email
          otp.users = content.users.map { it: UserResponse ->
              toOtpData(it)
          }.toMutableList()
      }
      return otp
  }

    /**
     * Copies each user field one to one; nothing is renamed or defaulted.
     */
    private fun toOtpData(userResponse: UserResponse): OtpData =
        OtpData(
            userID = userResponse.userID,
            userName = userResponse.userName,
            deliverySetID = userResponse.deliverySetID,
            deliverySetName = userResponse.deliverySetName,
            email = userResponse.email,
            authCode = userResponse.authCode
        )
}
