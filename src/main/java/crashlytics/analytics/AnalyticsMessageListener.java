/*
 * Receives messages from the Analytics connector, takes the event name and params out of the
 * extras, and routes each event by its "_o" origin param: "clx" goes to clxListener, anything else
 * to defaultListener. A receiver not yet set drops the event.
 */
package crashlytics.analytics;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventReceiver;

import java.util.Locale;

class AnalyticsMessageListener implements AnalyticsConnector.AnalyticsConnectorListener {
    private AnalyticsEventReceiver defaultListener;
    private AnalyticsEventReceiver clxListener;

    private static void dispatchEvent(AnalyticsEventReceiver listener, String name, Bundle params) {
        if (listener == null) {
            return;
        }

        listener.onEvent(name, params);
    }

    private void routeEvent(String name, Bundle params) {
        AnalyticsEventReceiver listener = this.defaultListener;
        // A missing "_o" key gives null, which equals treats as no match, so such events take the
        // default route.
        if ("clx".equals(params.getString("_o"))) {
            listener = this.clxListener;
        }

        dispatchEvent(listener, name, params);
    }

    @Override
    public void onMessageTriggered(int message, @Nullable Bundle extras) {
        Logger.getLogger()
                .v(String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", message, extras));
        // Messages without extras or without a name are logged and ignored; a missing params
        // bundle becomes an empty one so routeEvent can read it without a null check.
        if (extras != null) {
            String name = extras.getString("name");
            if (name != null) {
                Bundle params = extras.getBundle("params");
                if (params == null) {
                    params = new Bundle();
                }

                this.routeEvent(name, params);
            }
        }
    }

    public void setDefaultListener(AnalyticsEventReceiver listener) {
        this.defaultListener = listener;
    }

    public void setClxListener(AnalyticsEventReceiver listener) {
        this.clxListener = listener;
    }
}
