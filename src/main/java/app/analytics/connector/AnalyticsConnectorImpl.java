package app.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.internal.measurement.z2_2;
import com.google.firebase.analytics.connector.internal.b_2;
import com.google.firebase.analytics.connector.internal.d_2;
import com.google.firebase.analytics.connector.internal.f_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import events.EventBroker;
import measurement.MeasurementApi;
import options.AnalyticsOptions;
import options.ConsentState;

import util.Checks;

/**
 * Forwards validated events and user properties from known origins to the measurement API and
 * keeps one listener per registered origin.
 */
public class AnalyticsConnectorImpl implements AnalyticsConnector {

  /**
   * volatile so the unlocked first null check in getInstance sees a fully constructed connector
   * published by another thread.
   */
  private static volatile AnalyticsConnector instance;

  final MeasurementApi appMeasurement;
  /**
   * Keyed by origin; ConcurrentHashMap rejects null keys and values, so any mapping present holds
   * a listener object.
   */
  final Map<String, Object> listeners;

  AnalyticsConnectorImpl(MeasurementApi appMeasurement) {
    Checks.checkNotNull(appMeasurement);
    this.appMeasurement = appMeasurement;
    this.listeners = new ConcurrentHashMap<>();
  }

  /**
   * Returns the singleton {@code AnalyticsConnector}, creating it on first use.
   *
   * @param analyticsOptions options that decide whether consent changes are followed.
   * @param context an instance of {@code Context}.
   * @param subscriber broker used to receive consent changes.
   * @return AnalyticsConnector instance.
   */
  public static AnalyticsConnector getInstance(
      @NonNull AnalyticsOptions analyticsOptions,
      @NonNull Context context,
      @NonNull EventBroker subscriber) {
    Checks.checkNotNull(analyticsOptions);
    Checks.checkNotNull(context);
    Checks.checkNotNull(subscriber);
    Checks.checkNotNull(context.getApplicationContext());
    // Double-checked locking: the outer check skips the lock once the instance exists, and the
    // inner check stops two threads that both saw null from each building a connector.
    if (instance == null) {
      synchronized (AnalyticsConnectorImpl.class) {
        if (instance == null) {
          // Sized for the one key put below; the bundle stays empty when analytics is disabled.
          Bundle configuration = new Bundle(1);

          // Consent changes are followed only when analytics is enabled; otherwise nothing is
          // subscribed and the configuration is passed empty.
          if (analyticsOptions.isAnalyticsEnabled()) {
            // Runnable::run delivers each consent event on the thread that publishes it.
            subscriber.subscribe(
                ConsentState.class,
                Runnable::run,
                event -> {
                  boolean analyticsCollectionEnabled =
                      event.getPayload().enabled;
                  // The class lock makes an event from another thread wait until instance is
                  // assigned; checkNotNull throws if instance is still null when the event runs.
                  synchronized (AnalyticsConnectorImpl.class) {
                    ((AnalyticsConnectorImpl) Checks.checkNotNull(instance))
                        .appMeasurement.setMeasurementEnabled(analyticsCollectionEnabled);
                  }
                });
            configuration.putBoolean(
                "dataCollectionDefaultEnabled", analyticsOptions.isDataCollectionDefaultEnabled());
          }

          instance =
              new AnalyticsConnectorImpl(z2_2.r(context, null, null, null, configuration).s());
        }
      }
    }
    return instance;
  }

  /**
   * An empty origin is never reported as registered.
   */
  private boolean isRegistered(@NonNull String origin) {
    return !origin.isEmpty()
        && this.listeners.containsKey(origin)
        && this.listeners.get(origin) != null;
  }

  /**
   * Registers a listener for the given origin.
   *
   * @param origin identifier of the registering SDK.
   * @return null if the origin is invalid, already registered or not supported.
   */
  @Nullable
  @Override
  public Listener registerConnector(@NonNull String origin, @NonNull ConnectorCallback callback) {
    Checks.checkNotNull(callback);
    if (!b_2.a(origin)) {
      return null;
    }
    // The first registration for an origin wins; a second call returns null and leaves the stored
    // listener in place.
    if (isRegistered(origin)) {
      return null;
    }

    MeasurementApi appMeasurement = this.appMeasurement;
    Object listener = null;
    // Only "fiam", "crash" and "clx" get a listener; any other origin that passes b_2.a yields
    // null and nothing is stored.
    if ("fiam".equals(origin)) {
      listener = new d_2(appMeasurement, callback);
    } else if ("crash".equals(origin) || "clx".equals(origin)) {
      listener = new f_2(appMeasurement, callback);
    }
    if (listener != null) {
      listeners.put(origin, listener);
      return new Listener() {};
    }
    return null;
  }

  /**
   * Logs an event for the given origin if the origin, name and params pass validation. A null
   * bundle is treated as empty.
   */
  @Override
  public void logEvent(
      @NonNull String origin, @NonNull String name, @Nullable Bundle params) {
    // Null params become an empty bundle so every check and the final logEvent receive a non-null
    // Bundle.
    if (params == null) {
      params = new Bundle();
    }
    if (!b_2.a(origin)) {
      return;
    }
    if (!b_2.b(name, params)) {
      return;
    }
    if (!b_2.e(origin, name, params)) {
      return;
    }

    // Reached only when all three checks pass; any failed check drops the event without an error.
    b_2.g(origin, name, params);
    appMeasurement.logEvent(origin, name, params);
  }

  /** Sets a user property for the given origin if the origin and name pass validation. */
  @Override
  public void setUserProperty(@NonNull String origin, @NonNull String name, @NonNull Object value) {
    // Like logEvent, a rejected origin or name is ignored silently rather than reported.
    if (!b_2.a(origin)) {
      return;
    }
    if (!b_2.d(origin, name)) {
      return;
    }

    appMeasurement.setUserProperty(origin, name, value);
  }
}
