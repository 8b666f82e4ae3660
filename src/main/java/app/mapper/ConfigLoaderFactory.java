/*
 * Single stateless factory; each get() call constructs and returns a separate TopicMapper with no
 * dependencies.
 */
package app.mapper;

import dagger.internal.Factory;

public final class ConfigLoaderFactory implements Factory<TopicMapper> {
  private static final ConfigLoaderFactory INSTANCE = new ConfigLoaderFactory();

  public static ConfigLoaderFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public TopicMapper get() {
    return new TopicMapper();
  }
}
