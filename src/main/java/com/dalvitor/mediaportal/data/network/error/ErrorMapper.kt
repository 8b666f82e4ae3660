/*
 * Converts a possibly null HttpError into an ApplicationException that keeps the server code and
 * adds a message for the user. The when branches are checked from top to bottom and the first
 * match wins, so their order decides which message appears. Known NPL codes map to string
 * resources. "ERR0000", keyword-validation and ERR0064 errors take special handling. Any other
 * error uses the server's message, or the generic error text when there is no message.
 */
package com.dalvitor.mediaportal.data.network.error

import android.content.Context

import com.dalvitor.mediaportal.R

import javax.inject.Inject
import javax.inject.Singleton

import mapper.Mapper

import app.util.containsAnyIgnoreCase
import app.util.equalsAnyIgnoreCase

/**
 * Injected as a singleton with a Context, which is used only to look up string resources.
 */
@Singleton
class ErrorMapper @Inject constructor(private val context: Context) :
    Mapper<HttpError?, ApplicationException>() {

    override fun map(from: HttpError?): ApplicationException = ApplicationException(
        code = from?.code,
        message = when {
            from?.code.containsAnyIgnoreCase("NPL000") -> context.getString(R.string.unknown_reason_error)
            from?.code.containsAnyIgnoreCase("NPL003") -> context.getString(R.string.email_address_incorrect)
            from?.code.containsAnyIgnoreCase("NPL005", "NPL007") -> context.getString(R.string.invalid_device_id_error)
            from?.code.containsAnyIgnoreCase("NPL008", "NPL009") -> context.getString(R.string.email_address_not_recognised)
            // This branch must stay above the plain NPL013 branch; otherwise an expired auth code
            // would show the invalid-code message.
            from?.code.containsAnyIgnoreCase("NPL013") &&
                    from?.message.equalsAnyIgnoreCase("authcode has expired") -> context.getString(R.string.expired_auth_code)
            from?.code.containsAnyIgnoreCase("NPL013") -> context.getString(R.string.invalid_auth_code_error)

            from?.code.containsAnyIgnoreCase("NPL014") -> context.getString(R.string.user_not_found_error)

            from?.code.containsAnyIgnoreCase("NPL001", "NPL002", "NPL004", "NPL006", "NPL010", "NPL012") -> context.getString(R.string.generic_error)

            // "ERR0000" in the message -- invalid credentials
            from?.message == "ERR0000" -> context.getString(R.string.credentials_invalid_message)

            // keyword validation errors pass the backend's message on
            from?.code == "KeywordValidationError" -> from.message

            // For ERR0064, the server's message is passed through unchanged instead of a resource
            // string.
            from?.code.containsAnyIgnoreCase("ERR0064") -> from?.message

            else -> from?.message ?: context.getString(R.string.generic_error)
        }
    )
}
