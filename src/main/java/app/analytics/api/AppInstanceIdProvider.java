package app.analytics.api;

import async.AsyncResult;

public interface AppInstanceIdProvider {

  interface Listener {}

  void addListener(Listener analyticsHandler);

  /**
   * The id is delivered through an AsyncResult rather than returned directly.
   */
  AsyncResult<String> getAppInstanceId();

  String getAppOrigin();
}
