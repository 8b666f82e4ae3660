/*
 * Receives Firebase Cloud Messaging callbacks. Each incoming message is routed either to the
 * Intercom push client or to the app's own notification poster. Each new registration token is
 * passed on, stored as the session key and followed by a subscription update.
 */
package com.dalvitor.mediaportal.services

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import io.intercom.android.sdk.push.IntercomPushClient
import dagger.android.AndroidInjection
import javax.inject.Inject
import notifications.PushNotificationPoster
import app.domain.repository.FeedCallback
import app.domain.repository.FeedRepository
import app.domain.repository.UserSessionStore
import app.schedulers.SchedulerProvider
import session.UpdateSubscriptionUseCase

class FirebaseService : FirebaseMessagingService() {
    @Inject
    lateinit var pushNotificationManager: PushNotificationPoster

    @Inject
    lateinit var intercomHelper: FeedCallback

    @Inject
    lateinit var storageRepository: UserSessionStore

    @Inject
    lateinit var analyticsHelper: FeedRepository

    @Inject
    lateinit var updateSubscriptionUseCase: UpdateSubscriptionUseCase

    @Inject
    lateinit var intercomPushClient: IntercomPushClient

    @Inject
    lateinit var configProvider: SchedulerProvider

    override fun onCreate() {
        // Injection runs before super.onCreate, so the fields are set before any message or token
        // callback can use them.
        AndroidInjection.inject(this)
        super.onCreate()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        remoteMessage.data.let {
            // Intercom decides from the data map whether the push is its own; anything else goes
            // to pushNotificationManager.
            if (intercomPushClient.isIntercomPush(it)) {
                intercomPushClient.handlePush(application, it)
            } else {
                pushNotificationManager.onMessageReceived(it)
            }
        }
    }

    override fun onNewToken(newToken: String) {
        intercomHelper.onError(newToken)
        storageRepository.setSessionKey(newToken)
        // Runs after the token is stored; the current session state is passed in, and the returned
        // stream is subscribed without keeping its result.
        updateSubscriptionUseCase.updateSubscriptionIfNeeded(storageRepository.isSessionActive()).subscribe()
    }

    private val pendingMessages = io.reactivex.disposables.CompositeDisposable()

}
