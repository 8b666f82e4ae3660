/*
 * Shared factory without state; get() constructs a fresh TopicGroupMapper on every call and keeps
 * no reference to it.
 */
package app.mapper;

import dagger.internal.Factory;

public final class IdGeneratorFactory implements Factory<TopicGroupMapper> {
  private static final IdGeneratorFactory INSTANCE = new IdGeneratorFactory();

  public static IdGeneratorFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public TopicGroupMapper get() {
    return new TopicGroupMapper();
  }
}
