/*
 * Single shared factory with no fields; get() creates a distinct TopicDetailMapper on every call,
 * without dependencies.
 */
package app.mapper;

import dagger.internal.Factory;

public final class TimeProviderFactory implements Factory<TopicDetailMapper> {
  private static final TimeProviderFactory INSTANCE = new TimeProviderFactory();

  public static TimeProviderFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public TopicDetailMapper get() {
    return new TopicDetailMapper();
  }
}
