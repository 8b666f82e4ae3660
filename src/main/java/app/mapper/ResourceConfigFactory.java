/*
 * Creates a FeedFilterMapper from a TopicRepository and Android Resources, each fetched from its
 * own stored provider.
 */
package app.mapper;

import android.content.res.Resources;

import javax.inject.Provider;

import app.domain.repository.TopicRepository;
import dagger.internal.Factory;

public final class ResourceConfigFactory implements Factory<FeedFilterMapper> {
  private final Provider<TopicRepository> configProvider;

  private final Provider<Resources> resourcesProvider;

  public ResourceConfigFactory(
      Provider<TopicRepository> configProvider, Provider<Resources> resourcesProvider) {
    this.configProvider = configProvider;
    this.resourcesProvider = resourcesProvider;
  }

  public static ResourceConfigFactory create(
      Provider<TopicRepository> configProvider, Provider<Resources> resourcesProvider) {
    return new ResourceConfigFactory(configProvider, resourcesProvider);
  }

  @Override
  public FeedFilterMapper get() {
    // The repository is resolved before the Resources, matching the mapper's constructor order;
    // both are fetched on every call, so each mapper gets what the providers return then rather
    // than values captured at construction.
    return new FeedFilterMapper(configProvider.get(), resourcesProvider.get());
  }
}
