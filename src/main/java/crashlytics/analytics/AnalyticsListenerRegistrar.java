package crashlytics.analytics;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import w7.f_2;

import x7.b_2;
import x7.c_2;

/**
 * Bridges Firebase Analytics events to Crashlytics once the analytics connector becomes available.
 * Until then, listeners added through getEventListener are also recorded in pendingListeners, so
 * they can be handed to the publisher created later.
 */
public class AnalyticsListenerRegistrar {
    private final Deferred<AnalyticsConnector> connectorProvider;
    private final List<x7.a_2> pendingListeners;
    /**
     * Volatile because onConnectorAvailable replaces these fields from the connector callback,
     * while forwardEvent reads eventHandler without taking the lock.
     */
    private volatile b_2 eventPublisher;
    private volatile w7.a_2 eventHandler;

    public AnalyticsListenerRegistrar(Deferred<AnalyticsConnector> provider) {
        this(provider, new c_2(), new f_2());
    }

    public AnalyticsListenerRegistrar(Deferred<AnalyticsConnector> provider, b_2 eventPublisher,
                                      w7.a_2 eventHandler) {
        this.connectorProvider = provider;
        this.eventPublisher = eventPublisher;
        this.pendingListeners = new ArrayList<>();
        this.eventHandler = eventHandler;
        // Subscribing comes last, once every field is set, because the callback may run straight
        // away and reads pendingListeners.
        this.subscribeToConnector();
    }

    private void subscribeToConnector() {
        this.connectorProvider.whenAvailable(this::onConnectorAvailable);
    }

    private void onConnectorAvailable(Provider<AnalyticsConnector> deferredConnector) {
        AnalyticsConnector connector = deferredConnector.get();
        w7.e_2 connectorHandler = new w7.e_2(connector);
        AnalyticsMessageListener messageListener = new AnalyticsMessageListener();
        // A null handle leaves the constructor's publisher and handler in place for good; nothing
        // retries.
        if (registerCrashlyticsListener(connector, messageListener) != null) {
            v7.b_2.f().b("Registered Firebase Analytics listener.");
            w7.d_2 newPublisher = new w7.d_2();
            w7.c_2 newHandler = new w7.c_2(connectorHandler, 500, TimeUnit.MILLISECONDS);
            // This lock is shared with addPendingListener. A listener added concurrently is then
            // either in pendingListeners when they are copied, or is added after the swap.
            synchronized (this) {
                // Transfer pending listeners to new publisher.
                for (x7.a_2 listener : this.pendingListeners) {
                    newPublisher.a(listener);
                }

                // Plumb in handlers.
                messageListener.setDefaultListener(newPublisher);
                messageListener.setClxListener(newHandler);

                // Activate new handlers.
                this.eventPublisher = newPublisher;
                this.eventHandler = newHandler;
            }
        } else {
            v7.b_2.f().k("Could not register Firebase Analytics listener; a listener is already registered.");
        }

    }

    private static @Nullable AnalyticsConnector.AnalyticsConnectorHandle registerCrashlyticsListener(AnalyticsConnector connector,
                                                                                                    AnalyticsMessageListener listener) {
        // The "clx" origin is tried first and "crash" is the fallback; null comes back only if
        // both registrations fail.
        AnalyticsConnector.AnalyticsConnectorHandle analyticsConnectorHandle = connector.registerAnalyticsConnectorListener("clx", listener);
        if (analyticsConnectorHandle == null) {
            v7.b_2.f().b("Could not register AnalyticsConnectorListener with Crashlytics origin.");
            analyticsConnectorHandle = connector.registerAnalyticsConnectorListener("crash", listener);
            if (analyticsConnectorHandle != null) {
                v7.b_2.f()
                        .k(
                                "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.");
            }
        }

        return analyticsConnectorHandle;
    }

    public w7.a_2 getEventHandler() {
        // The lambda reads eventHandler on every call, so a caller holding it picks up the handler
        // swapped in later.
        return (name, params) -> AnalyticsListenerRegistrar.this.forwardEvent(name, params);
    }

    public b_2 getEventListener() {
        return listener -> AnalyticsListenerRegistrar.this.addPendingListener(listener);
    }

    /**
     * Forwards the event to the current event handler.
     *
     * @param name   the string name of the event
     * @param params for the event
     */
    private void forwardEvent(String name, Bundle params) {
        this.eventHandler.a(name, params);
    }

    private void addPendingListener(x7.a_2 listener) {
        synchronized (this) {
            // Listeners are recorded only while the publisher is still the initial c_2 instance.
            // After the swap they go straight to the new publisher.
            if (this.eventPublisher instanceof c_2) {
                this.pendingListeners.add(listener);
            }

            this.eventPublisher.a(listener);
        }

    }
}
