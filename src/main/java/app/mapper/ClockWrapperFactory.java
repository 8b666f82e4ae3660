package app.mapper;

import di.InstanceFactory;

public final class ClockWrapperFactory implements InstanceFactory<TopicUpdateRequestMapper> {
  /**
   * Stateless, so one shared factory suffices; every get() returns a new TopicUpdateRequestMapper.
   */
  private static final ClockWrapperFactory INSTANCE = new ClockWrapperFactory();

  public static ClockWrapperFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public TopicUpdateRequestMapper get() {
    return new TopicUpdateRequestMapper();
  }
}
