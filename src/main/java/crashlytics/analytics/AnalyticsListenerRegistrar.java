/*
 * Connects Crashlytics breadcrumbs and event logging to Firebase Analytics, which may become
 * available only after construction. Until then, logged events go to the logger given at
 * construction, and breadcrumb handlers are registered on the initial source and recorded in
 * pendingListeners while that source is a DisabledBreadcrumbSource. When the deferred connector
 * resolves and a listener is registered with it, the recorded handlers are replayed onto a new
 * BreadcrumbAnalyticsEventReceiver, and that receiver and a blocking logger replace the two
 * fields. The objects from getEventHandler and getEventListener read the fields at call time, so
 * references taken early follow the swap.
 */
package crashlytics.analytics;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.BlockingAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.BreadcrumbAnalyticsEventReceiver;
import com.google.firebase.crashlytics.internal.analytics.CrashlyticsOriginAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.UnavailableAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;
import com.google.firebase.crashlytics.internal.breadcrumbs.DisabledBreadcrumbSource;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AnalyticsListenerRegistrar {
    private final Deferred<AnalyticsConnector> connectorProvider;
    /**
     * Guarded by this object's lock; keeps handlers registered before the swap so they can be
     * replayed onto the new publisher.
     */
    private final List<BreadcrumbHandler> pendingListeners;
    private volatile BreadcrumbSource eventPublisher;
    /**
     * Read by forwardEvent without taking the lock, so volatile makes the handler installed by
     * onConnectorAvailable visible to other threads.
     */
    private volatile AnalyticsEventLogger eventHandler;

    public AnalyticsListenerRegistrar(Deferred<AnalyticsConnector> provider) {
        this(provider, new DisabledBreadcrumbSource(), new UnavailableAnalyticsEventLogger());
    }

    public AnalyticsListenerRegistrar(Deferred<AnalyticsConnector> provider, BreadcrumbSource eventPublisher,
                                      AnalyticsEventLogger eventHandler) {
        this.connectorProvider = provider;
        this.eventPublisher = eventPublisher;
        this.pendingListeners = new ArrayList<>();
        this.eventHandler = eventHandler;
        // Called last so every field is set before the availability callback can run, which may
        // happen at once if the connector is already present.
        this.subscribeToConnector();
    }

    private void subscribeToConnector() {
        this.connectorProvider.whenAvailable(this::onConnectorAvailable);
    }

    private void onConnectorAvailable(Provider<AnalyticsConnector> deferredConnector) {
        AnalyticsConnector connector = deferredConnector.get();
        CrashlyticsOriginAnalyticsEventLogger connectorHandler = new CrashlyticsOriginAnalyticsEventLogger(connector);
        AnalyticsMessageListener messageListener = new AnalyticsMessageListener();
        // A null handle means neither origin could be registered; the publisher and logger given
        // at construction then stay in place.
        if (registerCrashlyticsListener(connector, messageListener) != null) {
            Logger.getLogger().d("Registered Firebase Analytics listener.");
            BreadcrumbAnalyticsEventReceiver newPublisher = new BreadcrumbAnalyticsEventReceiver();
            BlockingAnalyticsEventLogger newHandler = new BlockingAnalyticsEventLogger(connectorHandler, 500, TimeUnit.MILLISECONDS);
            // Shares the lock with addPendingListener, so a handler added concurrently is either
            // recorded before the replay or registered on the new publisher after the swap, and is
            // not skipped.
            synchronized (this) {
                // Transfer pending listeners to new publisher.
                for (BreadcrumbHandler listener : this.pendingListeners) {
                    newPublisher.registerBreadcrumbHandler(listener);
                }

                // Plumb in handlers.
                messageListener.setDefaultListener(newPublisher);
                messageListener.setClxListener(newHandler);

                // Activate new handlers.
                this.eventPublisher = newPublisher;
                this.eventHandler = newHandler;
            }
        } else {
            Logger.getLogger().w("Could not register Firebase Analytics listener; a listener is already registered.");
        }

    }

    /**
     * Tries the "clx" origin first and falls back to "crash"; returns null only when both
     * registrations return null.
     */
    private static @Nullable AnalyticsConnector.AnalyticsConnectorHandle registerCrashlyticsListener(AnalyticsConnector connector,
                                                                                                    AnalyticsMessageListener listener) {
        AnalyticsConnector.AnalyticsConnectorHandle analyticsConnectorHandle = connector.registerAnalyticsConnectorListener("clx", listener);
        if (analyticsConnectorHandle == null) {
            Logger.getLogger().d("Could not register AnalyticsConnectorListener with Crashlytics origin.");
            analyticsConnectorHandle = connector.registerAnalyticsConnectorListener("crash", listener);
            if (analyticsConnectorHandle != null) {
                Logger.getLogger()
                        .w(
                                "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.");
            }
        }

        return analyticsConnectorHandle;
    }

    public AnalyticsEventLogger getEventHandler() {
        // The lambda reads eventHandler on each call rather than capturing it, so a logger taken
        // before the connector arrives uses the new handler after the swap.
        return (name, params) -> AnalyticsListenerRegistrar.this.forwardEvent(name, params);
    }

    public BreadcrumbSource getEventListener() {
        // Likewise defers to addPendingListener on each call, so handlers added through an early
        // reference still reach the current publisher.
        return listener -> AnalyticsListenerRegistrar.this.addPendingListener(listener);
    }

    /**
     * Forwards the event to the current event handler.
     *
     * @param name   the string name of the event
     * @param params for the event
     */
    private void forwardEvent(String name, Bundle params) {
        this.eventHandler.logEvent(name, params);
    }

    private void addPendingListener(BreadcrumbHandler listener) {
        synchronized (this) {
            // Listeners are recorded only while the publisher is still the initial DisabledBreadcrumbSource.
            // After the swap they go straight to the new publisher.
            if (this.eventPublisher instanceof DisabledBreadcrumbSource) {
                this.pendingListeners.add(listener);
            }

            // Runs in both cases: before the swap the handler is also registered on the initial
            // source, after it only on the new publisher.
            this.eventPublisher.registerBreadcrumbHandler(listener);
        }

    }
}
