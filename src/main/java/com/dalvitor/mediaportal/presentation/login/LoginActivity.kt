/*
 * Hosts the login flow's navigation and toolbar, taking its layout through the layoutId that
 * BaseActivity reads. setupActionBar is the only place navController is assigned. onNewIntent
 * reads navController, so that override must have run before any new intent arrives, or the
 * lateinit access throws. Deep links from new intents are followed only while the view model
 * reports no logged-in user.
 */
package com.dalvitor.mediaportal.presentation.login

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import app.base.BaseActivity
import app.domain.repository.UserSessionStore
import app.login.LoginViewModel
import com.dalvitor.mediaportal.R
import kotlinx.android.synthetic.main.activity_login.*
import javax.inject.Inject

class LoginActivity(override val layoutId: Int = R.layout.activity_login) : BaseActivity() {
    private lateinit var navController: androidx.navigation.NavController
    private lateinit var appBarConfiguration: AppBarConfiguration
    private val viewModel: LoginViewModel by viewModels { viewModelFactory }

    @Inject
    lateinit var injectedDependency: UserSessionStore
    override fun onCreate(savedInstanceState: Bundle?) {

        //Disable slide animation
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)
        var userName = intent.getStringExtra("userName")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // Once logged in, incoming deep links are ignored and the current screen stays.
        if (!viewModel.isLoggedIn) {
            navController.handleDeepLink(intent)
        }

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from another app or screen logs the view again.
        viewModel.logScreenView()
    }

    override fun setupActionBar() {
        navController = findNavController(R.id.navHostContainer)
        // There is no drawer layout, and the fallback always returns false, so an up press that
        // navController cannot handle is not handled here either.
        appBarConfiguration = AppBarConfiguration(navController.graph, null) { false }
        toolbar.setupWithNavController(navController, appBarConfiguration)
    }

}
