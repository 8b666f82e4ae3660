/*
 * Stateless factory exposed as one shared instance, whose get() builds a new CreatedReportMapper
 * on every call.
 */
package app.mapper;

import dagger.internal.Factory;

public final class NetworkMonitorFactory implements Factory<CreatedReportMapper> {
  private static final NetworkMonitorFactory INSTANCE = new NetworkMonitorFactory();

  public static NetworkMonitorFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public CreatedReportMapper get() {
    return new CreatedReportMapper();
  }
}
