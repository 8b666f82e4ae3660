package com.dalvitor.mediaportal.presentation.main

import app.base.BaseActivity
import com.dalvitor.mediaportal.R

/**
 * The main screen: toolbar, the main navigation host and the bottom navigation.
 */
class MainActivity : BaseActivity() {

    override val layoutId: Int = R.layout.activity_main
}
