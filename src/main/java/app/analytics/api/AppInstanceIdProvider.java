package app.analytics.api;

import com.google.android.gms.tasks.Task;

public interface AppInstanceIdProvider {

  interface Listener {}

  void addListener(Listener analyticsHandler);

  /**
   * The id is delivered through a Task rather than returned directly.
   */
  Task<String> getAppInstanceId();

  String getAppOrigin();
}
