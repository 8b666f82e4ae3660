/*
 * Reads the user profile from a JWT. The second dot-separated segment is decoded as URL-safe
 * base64 without padding, parsed from JSON into JWTPayload with Gson, and then mapped to a
 * UserProfile.
 */
package app.util

import android.util.Base64
import app.mapper.UserProfileMapper2
import com.google.gson.Gson
import com.dalvitor.mediaportal.data.network.models.JWTPayload
import com.dalvitor.mediaportal.domain.models.UserProfile
import timber.log.Timber
import java.nio.charset.Charset
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class JwtDecoder @Inject constructor(private val gson: Gson, private val jwtMapper: UserProfileMapper2) {
    private val UTF_8 = Charset.forName("UTF-8")

    private fun decodePayload(token: String): String {
        // A token with no dot throws an index error here, which decode catches.
        val body = Base64.decode(token.split(".")[1], Base64.URL_SAFE + Base64.NO_WRAP + Base64.NO_PADDING)
        return String(body, UTF_8)
    }

    fun decode(token: String): UserProfile? {
        try {
            val jwtPayload = gson.fromJson(decodePayload(token), JWTPayload::class.java)
            return jwtMapper.map(jwtPayload)
        } catch (e: Exception) {
            Timber.d(e)

        }
        return null

    }

}
