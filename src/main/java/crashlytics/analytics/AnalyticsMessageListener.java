package crashlytics.analytics;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.firebase.analytics.connector.AnalyticsConnector;

import java.util.Locale;

/**
 * Routes analytics connector messages to one of two listeners, chosen by the "_o" entry of the
 * event params.
 */
class AnalyticsMessageListener implements AnalyticsConnector.AnalyticsConnectorListener {
    private w7.b_2 defaultListener;
    private w7.b_2 clxListener;

    private static void dispatchEvent(w7.b_2 listener, String name, Bundle params) {
        if (listener == null) {
            return;
        }

        listener.onEvent(name, params);
    }

    private void routeEvent(String name, Bundle params) {
        w7.b_2 listener = this.defaultListener;
        // Only an "_o" value of exactly "clx" selects clxListener; a missing or different origin
        // goes to defaultListener.
        if ("clx".equals(params.getString("_o"))) {
            listener = this.clxListener;
        }

        dispatchEvent(listener, name, params);
    }

    @Override
    public void onMessageTriggered(int message, @Nullable Bundle extras) {
        v7.b_2.f()
                .i(String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", message, extras));
        // Messages with no extras or no "name" are ignored. Missing params become an empty Bundle,
        // so routeEvent never receives null.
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

    public void setDefaultListener(w7.b_2 listener) {
        this.defaultListener = listener;
    }

    public void setClxListener(w7.b_2 listener) {
        this.clxListener = listener;
    }
}
