/*
 * Adds a bearer Authorization header from the stored access token unless the request has a
 * nonAuthorizable header, and sends the request only when the device is online. Successful
 * responses pass through unchanged. Any other status becomes an HttpError, which is logged to
 * Crashlytics unless it is a keyword validation failure, then converted by ErrorMapper and thrown.
 * Callers therefore see failures only as exceptions.
 */
package com.dalvitor.mediaportal.data.network.interceptor

import android.content.Context
import app.domain.repository.UserSessionStore
import app.util.NetworkUtils
import app.util.nowIso8601
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.error.ErrorMapper
import com.dalvitor.mediaportal.data.network.error.HttpError
import com.dalvitor.mediaportal.data.network.error.mapException
import com.dalvitor.mediaportal.data.network.models.ValidateKeywordResponse
import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class HttpInterceptor @Inject constructor(
    private val storageRepository: UserSessionStore, private val gson: Gson,
    private val errorMapper: ErrorMapper,
    private val context: Context
) : Interceptor {

    companion object {
        private const val KEY_AUTHORIZATION = "Authorization"
        private const val TOKEN_TYPE = "Bearer"
    }

    /**
     * Writes the body into an Okio buffer and reads it back as UTF-8. A null body gives an empty
     * string, so the logged length is 0, and an IOException gives a fixed message whose length is
     * logged instead.
     */
    private fun bodyToString(request: RequestBody?): String {
        try {
            val buffer = Buffer()
            return if (request != null) {
                request.writeTo(buffer)
                buffer.readUtf8()
            } else ""
        } catch (e: IOException) {
            return "Body request cannot be parsed"
        }
    }

    /**
     * Sets the call details as Crashlytics custom keys before recording a non-fatal exception, so
     * that report carries them.
     */
    private fun logAPIErrorResponse(
        method: String,
        parameters: String,
        errorCode: String,
        errorDomain: String,
        userId: String
    ) {
        val crashlytics = FirebaseCrashlytics.getInstance().apply {
            setCustomKey("apiMethod", method)
            setCustomKey("apiParameters", parameters)
            setCustomKey("errorCode", errorCode)
            setCustomKey("errorDomain", errorDomain)
            setCustomKey("timestamp", nowIso8601())
            setCustomKey("userID", userId)
        }

        crashlytics.recordException(RuntimeException("API Response Fail"))
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var req = chain.request()
        val headers = req.headers

        val builder = req.newBuilder()
        // Requests carrying a "nonAuthorizable" header are sent without the bearer token
        val nonAuthorizable = (headers.names().contains("nonAuthorizable"))
        if (!nonAuthorizable) {
            // addHeader appends rather than replaces, and a token abc gives the value Bearer abc.
            // With no stored token, or a null token, the request goes out without Authorization.
            storageRepository.getAccessToken()?.token?.let { token ->
                builder.addHeader(KEY_AUTHORIZATION, "$TOKEN_TYPE $token")
            }
        }

        // A missing profile or userID yields the text null, not a Kotlin null.
        val userId = storageRepository.getUserProfile()?.userID.toString()
        val requestBody = req.body
        // Only the size of the body is logged, never its content.
        val requestBodyText = "length=${bodyToString(requestBody).length}"
        // The full URL, including any query string, is logged as the method name.
        val apiMethod = req.url.toUrl().toString()
        if (NetworkUtils.isOnline(context)) {
            req = builder.build()
            return try {
                val response = chain.proceed(req)
                if (response.isSuccessful) {
                    response
                } else {
                    val code = response.code
                    when (code) {
                        // Only these codes have their body parsed; other codes log the HTTP reason
                        // phrase instead.
                        400, 401, 404, 500 -> {
                            // string() consumes and closes the body. An empty or absent body makes
                            // fromJson return null, which falls back to an HttpError carrying only
                            // the code, e.g. 404. Malformed JSON throws, and the catch below
                            // handles it.
                            val body = response.body?.string()
                            val failedResponse =
                                gson.fromJson(body, HttpError::class.java) ?: HttpError("$code", null)
                            val failedResponseKeyword = gson.fromJson(
                                body,
                                ValidateKeywordResponse::class.java
                            )
                            // A keyword validation failure, meaning success is false and data is
                            // present, is returned without Crashlytics logging.
                            if (failedResponseKeyword != null && failedResponseKeyword.success.not() && failedResponseKeyword.data != null) {
                                HttpError("KeywordValidationError", failedResponseKeyword.data?.message)
                            } else {
                                logAPIErrorResponse(
                                    apiMethod,
                                    requestBodyText,
                                    code.toString(),
                                    failedResponse.message.toString(),
                                    userId
                                )
                                failedResponse
                            }
                        }

                        else -> {
                            logAPIErrorResponse(
                                apiMethod,
                                requestBodyText,
                                code.toString(),
                                response.message,
                                userId
                            )
                            // Closes the body, since this branch never reads it.
                            response.close()
                            HttpError("$code", null)
                        }
                    }.let {
                        // Every non-successful path ends here with the chosen HttpError mapped and
                        // thrown. The throw is inside the try, so it also passes through
                        // mapException.
                        throw errorMapper.map(it)
                    }
                }
            } catch (e: Throwable) {
                throw mapException(e)
            }
        } else {
            // When offline, the request is never sent and nothing is logged.
            throw errorMapper.map(
                HttpError(
                    "ConnectionError",
                    context.getString(R.string.lost_internet_connection)
                )
            )
        }
    }
}
