/*
 * Shared stateless factory; get() returns a freshly built FeedTileMapper on every call, with no
 * inputs.
 */
package app.mapper;

import dagger.internal.Factory;

public final class SystemInfoFactory implements Factory<FeedTileMapper> {
  private static final SystemInfoFactory INSTANCE = new SystemInfoFactory();

  public static SystemInfoFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public FeedTileMapper get() {
    return new FeedTileMapper();
  }
}
