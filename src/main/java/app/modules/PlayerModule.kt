package app.modules

import android.content.Context

import app.domain.repository.UserSessionStore

import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.Util
import com.dalvitor.mediaportal.R

import dagger.Module
import dagger.Provides


/**
 * Not scoped: each injection builds new data source factories and a new player, so the factories
 * carry the access token stored at that time.
 */
@Suppress("MemberVisibilityCanBePrivate")
@Module
class PlayerModule {

    @Provides
    fun provideCacheDataSourceFactory(
            context: Context,
            defaultHttpDataSourceFactory: DefaultHttpDataSourceFactory
    ): DefaultDataSourceFactory {
        return DefaultDataSourceFactory(context, defaultHttpDataSourceFactory)
    }

    @Provides
    fun provideDefaultHttpDataSourceFactory(
            context: Context,
            storageRepository: UserSessionStore
    ): DefaultHttpDataSourceFactory {
        // Strip the player library marker from the user agent
        val userAgent = Util.getUserAgent(context, context.getString(R.string.app_name))
            .replace("ExoPlayerLib", "")
        // Used for both the connect and read timeouts: 180 * 1000 = 180000 ms, which is 3 minutes.
        val bandwidth = 180 * 1000 // milliseconds
        // The token is read when this factory is built, so a later login or refresh reaches the
        // next factory.
        val tokenAccess = storageRepository.getAccessToken()?.token
        // Arguments are the user agent, connect timeout, read timeout, and whether to follow
        // redirects between http and https.
        return DefaultHttpDataSourceFactory(userAgent, bandwidth, bandwidth, true).apply {
            // Sent on every media request made through this factory and through the
            // DefaultDataSourceFactory that wraps it.
            defaultRequestProperties["Cookie"] = "jwt=Bearer $tokenAccess"
        }
    }

    /**
     * Not scoped, so each injection creates a new player that its owner must release.
     */
    @Provides
    fun provideExoPlayer(context: Context): SimpleExoPlayer {
        val trackSelector = DefaultTrackSelector()
        val exoPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector)
        exoPlayer.addAnalyticsListener(EventLogger(trackSelector))
        return exoPlayer
    }
}
