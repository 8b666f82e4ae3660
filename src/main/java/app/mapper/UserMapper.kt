/*
 * Builds the domain User from a login response, copying the id, name and both tokens, and sets the
 * last field to "".
 */
package app.mapper

import com.dalvitor.mediaportal.data.network.models.LoginResponse
import com.dalvitor.mediaportal.domain.models.User
import javax.inject.Inject
import javax.inject.Singleton
import mapper.Mapper

@Singleton
class UserMapper @Inject constructor(): Mapper<LoginResponse, User>() {

    override fun map(from: LoginResponse): User =
        User(from.userID, from.userName, from.accessToken, from.refreshToken, "")
}
