/*
 * One instance of this stateless factory is shared, and its get() returns a brand-new
 * MediaItemFeedMapper2 every time.
 */
package app.mapper;

import dagger.internal.Factory;

public final class ExecutorHolderFactory implements Factory<MediaItemFeedMapper2> {
  private static final ExecutorHolderFactory INSTANCE = new ExecutorHolderFactory();

  public static ExecutorHolderFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public MediaItemFeedMapper2 get() {
    return new MediaItemFeedMapper2();
  }
}
