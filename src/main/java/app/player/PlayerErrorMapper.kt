/*
 * Turns an ExoPlayer playback error into a message for the player's error display, with a generic
 * string as the default. A renderer error caused by a decoder that failed to initialize gets a
 * more specific message naming the codec or the MIME type. Other renderer errors keep the generic
 * text.
 */
package app.player

import android.content.Context
import android.util.Pair
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.dalvitor.mediaportal.R
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.ErrorMessageProvider
import java.net.SocketTimeoutException

class PlayerErrorMapper(private val context: Context) : ErrorMessageProvider<ExoPlaybackException> {
    override fun getErrorMessage(error: ExoPlaybackException): Pair<Int, String> {
        var errorString: String = context.getString(R.string.error_generic)
        if (error.type == ExoPlaybackException.TYPE_RENDERER) {
            val cause = error.rendererException
            if (cause is MediaCodecRenderer.DecoderInitializationException) {
                // When cause.codecInfo?.name is null, one of the three missing-decoder messages is chosen.
                // Otherwise that value is shown in the instantiation message.
                errorString = if (cause.codecInfo?.name == null) {
                    // This check runs first, so a failed decoder query takes priority over the
                    // secure-decoder flag. For example, a query failure on protected content still
                    // shows the querying message.
                    if (cause.cause is MediaCodecUtil.DecoderQueryException) {
                        context.getString(R.string.error_querying_decoders)
                    } else if (cause.secureDecoderRequired) {
                        // The MIME type fills the placeholder in the chosen string resource.
                        context.getString(R.string.error_no_secure_decoder, cause.mimeType)
                    } else {
                        context.getString(R.string.error_no_decoder, cause.mimeType)
                    }
                } else {
                    context.getString(R.string.error_instantiating_decoder, cause.codecInfo?.name)
                }
            }
        } else if (error.type == ExoPlaybackException.TYPE_SOURCE) {
            val cause = error.sourceException
            if (cause is HttpDataSource.HttpDataSourceException) {
                val timeout = cause.cause is SocketTimeoutException
            }
            errorString = ""
        }

        // The message is returned as the second element of the pair.
        return Pair.create(0, errorString)
    }

}
