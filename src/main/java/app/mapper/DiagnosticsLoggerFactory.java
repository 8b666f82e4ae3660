/*
 * Keeps one factory instance for all callers; get() constructs a fresh LocationGroupMapper each
 * time it is called.
 */
package app.mapper;

import dagger.internal.Factory;

public final class DiagnosticsLoggerFactory implements Factory<LocationGroupMapper> {
  private static final DiagnosticsLoggerFactory INSTANCE = new DiagnosticsLoggerFactory();

  public static DiagnosticsLoggerFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public LocationGroupMapper get() {
    return new LocationGroupMapper();
  }
}
