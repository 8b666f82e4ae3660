package app.startup

import android.app.Application
import io.intercom.android.sdk.Intercom
import javax.inject.Inject

class IntercomInitializer @Inject constructor() : AppInitializer {
    override fun initialize(application: Application) {
        // This must run before Intercom.client() is called below, which needs the SDK initialized.
        Intercom.initialize(application, "null", "null")
        // set Intercom to show pop up messages to user
        Intercom.client().setInAppMessageVisibility(Intercom.VISIBLE)
    }
}
