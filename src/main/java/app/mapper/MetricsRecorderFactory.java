/*
 * Shared instance of a factory with no fields; get() creates a separate CreateTopicRequestMapper
 * on every call without any inputs.
 */
package app.mapper;

import dagger.internal.Factory;

public final class MetricsRecorderFactory implements Factory<CreateTopicRequestMapper> {
  private static final MetricsRecorderFactory INSTANCE = new MetricsRecorderFactory();

  public static MetricsRecorderFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public CreateTopicRequestMapper get() {
    return new CreateTopicRequestMapper();
  }
}
