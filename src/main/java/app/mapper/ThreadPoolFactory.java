package app.mapper;

import di.InstanceFactory;

public final class ThreadPoolFactory implements InstanceFactory<TopicEmailSettingsMapper> {
  /**
   * Stateless, so one shared factory suffices; every get() returns a new TopicEmailSettingsMapper.
   */
  private static final ThreadPoolFactory INSTANCE = new ThreadPoolFactory();

  public static ThreadPoolFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public TopicEmailSettingsMapper get() {
    return new TopicEmailSettingsMapper();
  }
}
