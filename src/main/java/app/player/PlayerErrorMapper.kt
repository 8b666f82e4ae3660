package app.player

import android.content.Context
import android.util.Pair
import b4.k_2
import b4.r_2
import com.dalvitor.mediaportal.R
import g5.x_2
import h5.i_2
import java.net.SocketTimeoutException
import l3.m_2

/**
 * Returns a pair whose first value is always 0. Errors that match none of the branches below keep
 * the generic message.
 */
class PlayerErrorMapper(private val context: Context) : i_2<m_2> {
    override fun a(error: m_2): Pair<Int, String> {
        var errorString: String = context.getString(R.string.error_generic)
        if (error.p == 1) {
            val cause = error.h()
            if (cause is k_2.a_2) {
                // When cause.r?.a is null, one of the three missing-decoder messages is chosen.
                // Otherwise that value is shown in the instantiation message.
                errorString = if (cause.r?.a == null) {
                    if (cause.cause is r_2.c_2) {
                        context.getString(R.string.error_querying_decoders)
                    } else if (cause.q) {
                        context.getString(R.string.error_no_secure_decoder, cause.p)
                    } else {
                        context.getString(R.string.error_no_decoder, cause.p)
                    }
                } else {
                    context.getString(R.string.error_instantiating_decoder, cause.r?.a)
                }
            }
        } else if (error.p == 0) {
            val cause = error.i()
            if (cause is x_2.c_2) {
                val timeout = cause.cause is SocketTimeoutException
            }
            errorString = ""
        }

        return Pair.create(0, errorString)
    }

}
