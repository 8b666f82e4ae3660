/*
 * One shared factory instance serves all callers; get() allocates a new TopicUpdateRequestMapper
 * each time and keeps no state between calls.
 */
package app.mapper;

import dagger.internal.Factory;

public final class ClockWrapperFactory implements Factory<TopicUpdateRequestMapper> {
  private static final ClockWrapperFactory INSTANCE = new ClockWrapperFactory();

  public static ClockWrapperFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public TopicUpdateRequestMapper get() {
    return new TopicUpdateRequestMapper();
  }
}
