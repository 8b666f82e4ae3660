/*
 * Stateless singleton factory whose get() allocates a new TopicEmailSettingsMapper on each call
 * and keeps no reference to it.
 */
package app.mapper;

import dagger.internal.Factory;

public final class ThreadPoolFactory implements Factory<TopicEmailSettingsMapper> {
  private static final ThreadPoolFactory INSTANCE = new ThreadPoolFactory();

  public static ThreadPoolFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public TopicEmailSettingsMapper get() {
    return new TopicEmailSettingsMapper();
  }
}
