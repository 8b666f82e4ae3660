/*
 * Contract for a startup step that receives the Application to set up.
 */
package app.startup

import android.app.Application

interface AppInitializer {
    fun initialize(application: Application)
}
