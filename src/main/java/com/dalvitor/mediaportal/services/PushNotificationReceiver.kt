/*
 * Chooses the screen to open for a push notification intent, copies that intent's extras onto it
 * and starts it in a new task.
 */
package com.dalvitor.mediaportal.services

import android.app.IntentService
import android.content.Intent
import com.dalvitor.mediaportal.DalvitorApplication
import com.dalvitor.mediaportal.presentation.login.LoginActivity
import com.dalvitor.mediaportal.presentation.main.MainActivity
import com.dalvitor.mediaportal.presentation.splash.SplashActivity
import dagger.android.AndroidInjection
import javax.inject.Inject
import app.domain.repository.UserRepository

class PushNotificationReceiver : IntentService("PushNotificationReceiver") {

    @Inject
    lateinit var authenticationRepository: UserRepository

    override fun onCreate() {
        super.onCreate()
        // Injection follows super.onCreate but comes before onHandleIntent, which reads
        // authenticationRepository.
        AndroidInjection.inject(this)
    }

    override fun onHandleIntent(workIntent: Intent?) {
        val isApplicationInForeground = (application as DalvitorApplication).isInForeground()

        // In the foreground, a session opens main with its back stack cleared via the
        // popAllFragments extra, and no session opens login. In the background, splash opens and
        // runs its own launch checks, passing these extras on to main.
        val intent: Intent = when {
            isApplicationInForeground -> when {
                authenticationRepository.hasSession() -> Intent(this, MainActivity::class.java).apply {
                    //  clear all back stack
                    putExtra("com.dalvitor.mediaportal.pushNotification.popAllFragments", true)
                }
                else -> Intent(this, LoginActivity::class.java)
            }
            else -> Intent(this, SplashActivity::class.java)
        }

        workIntent?.extras?.let {
            intent.putExtras(it)
        }

        // The start comes from a service, not an activity, so a new task flag is required.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }
}
