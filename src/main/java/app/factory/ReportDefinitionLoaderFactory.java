/*
 * Builds a ReportDefinitionLoader from a single ReportRepository provider, with no Schedulers
 * involved.
 */
package app.factory;

import javax.inject.Provider;

import app.domain.repository.ReportRepository;

public final class ReportDefinitionLoaderFactory implements dagger.internal.Factory<ReportDefinitionLoader> {

    private final Provider<ReportRepository> repositoryProvider;

    public ReportDefinitionLoaderFactory(Provider<ReportRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    public static ReportDefinitionLoaderFactory create(Provider<ReportRepository> repositoryProvider) {
        return new ReportDefinitionLoaderFactory(repositoryProvider);
    }

    /**
     * The provider is read on each call, so every loader is new and receives whatever repository
     * the provider gives at that time.
     */
    @Override
    public ReportDefinitionLoader get() {
        return new ReportDefinitionLoader(this.repositoryProvider.get());
    }
}
