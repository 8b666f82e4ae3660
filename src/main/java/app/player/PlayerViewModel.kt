/*
 * Wraps an injected ExoPlayer for a player screen. playHls and playBroadcast parse a URL, pick a
 * media source by stream type and prepare the player paused. The listener helpers forward player
 * events to lambdas. pauseAndSaveState and restorePlayWhenReady share the wasPlaying flag, so
 * playback resumes only if it was running when paused. stop, retry and release act directly on the
 * shared player.
 */
package app.player

import android.net.Uri
import app.base.BaseViewModel
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.Extractor
import com.google.android.exoplayer2.extractor.ExtractorsFactory
import com.google.android.exoplayer2.extractor.amr.AmrExtractor
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor
import com.google.android.exoplayer2.extractor.wav.WavExtractor
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.dalvitor.mediaportal.domain.models.MediaType
import java.io.File
import javax.inject.Inject

class PlayerViewModel @Inject constructor(
    val exoPlayer: SimpleExoPlayer,
    private val defaultDataSourceFactory: DefaultDataSourceFactory,
) : BaseViewModel() {

    /**
     * Written only by pauseAndSaveState and read by restorePlayWhenReady. It is false until the
     * first pause, so restoring before any pause keeps playback off.
     */
    private var wasPlaying = false

    private var cacheFile: File? = null

    /**
     * Maps a C.TYPE_* constant to a media source. The adaptive types ignore itemType; only
     * TYPE_OTHER uses it to choose which container extractors to try.
     */
    private fun createMediaSource(
        type: Int,
        dataSourceFactory: DefaultDataSourceFactory,
        uri: Uri,
        itemType: MediaType?,
    ): MediaSource = when (type) {
        C.TYPE_DASH -> DashMediaSource.Factory(dataSourceFactory).createMediaSource(
            MediaItem.fromUri(uri)
        )
        C.TYPE_SS -> SsMediaSource.Factory(dataSourceFactory).createMediaSource(
            MediaItem.fromUri(uri)
        )
        C.TYPE_HLS -> HlsMediaSource.Factory(dataSourceFactory).createMediaSource(
            MediaItem.fromUri(uri)
        )
        // ID_MEDIA_TV limits parsing to MP4, and any other non-null MediaType limits it to MP3,
        // WAV and AMR. A null itemType keeps the factory's default extractor set.
        C.TYPE_OTHER -> {
            if (itemType != null) {
                if (itemType == MediaType.ID_MEDIA_TV) {
                    ProgressiveMediaSource.Factory(
                        dataSourceFactory,
                        TvExtractorsFactory()
                    ).createMediaSource(MediaItem.fromUri(uri))
                } else {
                    ProgressiveMediaSource.Factory(
                        dataSourceFactory,
                        StandardExtractorsFactory()
                    ).createMediaSource(MediaItem.fromUri(uri))
                }
            } else {
                ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(
                    MediaItem.fromUri(uri)
                )
            }
        }
        else -> {
            // Reached for any constant other than the four above; this class's callers pass only
            // TYPE_HLS and TYPE_OTHER.
            throw IllegalStateException("Unsupported type: $type")
        }
    }

    /**
     * Extractors are tried against the stream in array order, so a stream in another container,
     * such as MP4, cannot be read with this set.
     */
    class StandardExtractorsFactory : ExtractorsFactory {
        override fun createExtractors(): Array<Extractor> {
            return arrayOf(
                Mp3Extractor(), WavExtractor(), AmrExtractor()
            )
        }
    }

    class TvExtractorsFactory : ExtractorsFactory {
        override fun createExtractors(): Array<Extractor> {
            return arrayOf(
                Mp4Extractor()
            )
        }
    }

    /**
     * Replaces any current source. playWhenReady is set false after prepare, so the media loads
     * but does not start until something sets it true.
     */
    private fun prepareSource(
        uri: Uri,
        type: Int,
        itemType: MediaType? = null,
    ) {
        val mediaSource = createMediaSource(type, defaultDataSourceFactory, uri, itemType)
        exoPlayer.setMediaSource(mediaSource)
        exoPlayer.prepare()
        exoPlayer.playWhenReady = false
    }

    /**
     * Saves the current play state and pauses playback.
     */
    fun pauseAndSaveState() {
        // isPlaying is true only while media is actually playing, so a player that is buffering
        // with playWhenReady true saves false and will not resume.
        wasPlaying = exoPlayer.isPlaying
        exoPlayer.playWhenReady = false
    }

    /**
     * Restores the play state based on the previous state.
     * If the player was playing before, it resumes playback; otherwise, it pauses playback.
     */
    fun restorePlayWhenReady() {
        exoPlayer.setPlayWhenReady(wasPlaying)
    }

    /**
     * The URL is treated as HLS whatever its form; it is not validated before parsing.
     */
    fun playHls(broadcastUrl: String) {
        val uri: Uri = Uri.parse(broadcastUrl)
        prepareSource(uri, C.TYPE_HLS)
    }

    fun playBroadcast(broadcastUrl: String, itemType: MediaType? = null) {
        val uri: Uri = Uri.parse(broadcastUrl)
        prepareSource(uri, C.TYPE_OTHER, itemType)
    }

    /**
     * Each call adds a new listener, and none are removed here, so calling this twice invokes the
     * lambda twice per change.
     */
    fun addIsPlayingListener(onIsPlayingChanged: (isPlaying: Boolean) -> Unit) {
        exoPlayer.addListener(object : Player.EventListener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                onIsPlayingChanged.invoke(isPlaying)
            }
        })
    }

    override fun onCleared() {
        cacheFile?.delete()
        super.onCleared()
    }

    /**
     * onPlayerStateChanged fires when either playWhenReady or the state changes, so the lambda can
     * receive the same state more than once.
     */
    fun addPlaybackStateListener(onPlaybackStateChanged: (state: Int) -> Unit) {
        exoPlayer.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(
                playWhenReady: Boolean,
                playbackState: Int,
            ) {
                onPlaybackStateChanged.invoke(playbackState)
            }
        })
    }

    fun addPlayerErrorListener(onPlayerError: (error: ExoPlaybackException) -> Unit) {
        exoPlayer.addListener(object : Player.EventListener {
            override fun onPlayerError(error: ExoPlaybackException) {
                onPlayerError.invoke(error)
            }
        })
    }

    fun addPlayerStateListener(
        onPlayerStateChanged: (playing: Boolean) -> Unit,
    ) {
        exoPlayer.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(
                playWhenReady: Boolean,
                playbackState: Int,
            ) {
                // Passes true only in STATE_BUFFERING, so the flag reports loading rather than
                // playing.
                onPlayerStateChanged.invoke(playbackState == Player.STATE_BUFFERING)
            }
        })
    }

    /**
     * Prepares the current source again after an error, as the retry overlay and the player's own
     * play button ask.
     */
    fun retry() {
        // Prepares the current source again without changing playWhenReady, so playback starts
        // only if playWhenReady is already true.
        exoPlayer.prepare()
    }

    fun stop() {
        exoPlayer.stop()
    }

    fun release() {
        exoPlayer.release()
    }
}
