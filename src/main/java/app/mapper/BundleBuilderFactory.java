/*
 * Shared stateless factory whose get() builds a new TopicGroupMapper2 on every call and never
 * hands back an earlier one.
 */
package app.mapper;

import dagger.internal.Factory;

public final class BundleBuilderFactory implements Factory<TopicGroupMapper2> {
  private static final BundleBuilderFactory INSTANCE = new BundleBuilderFactory();

  public static BundleBuilderFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public TopicGroupMapper2 get() {
    return new TopicGroupMapper2();
  }
}
