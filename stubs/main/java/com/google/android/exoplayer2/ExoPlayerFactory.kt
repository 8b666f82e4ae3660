package com.google.android.exoplayer2

import android.content.Context
import com.google.android.exoplayer2.trackselection.TrackSelector

/**
 * Stand-in for ExoPlayer's ExoPlayerFactory, which the served ExoPlayer (2.14.2) no longer has
 * (app.modules.PlayerModule calls it): it hands on to SimpleExoPlayer.Builder.
 */
object ExoPlayerFactory {
    @JvmStatic
    fun newSimpleInstance(context: Context, trackSelector: TrackSelector): SimpleExoPlayer =
        SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build()
}
