/*
 * Maps a login response to user credentials, storing the response token as the refresh token. No
 * other field is carried over.
 */
package app.mapper

import com.dalvitor.mediaportal.data.network.models.LoginResponse
import com.dalvitor.mediaportal.domain.models.UserCred

import javax.inject.Inject
import javax.inject.Singleton

import mapper.Mapper

@Singleton
class UserCredMapper @Inject constructor() :
    Mapper<LoginResponse, UserCred>() {
    override fun map(from: LoginResponse): UserCred = UserCred(
        refreshToken = from.token
    )
}
