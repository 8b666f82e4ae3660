/*
 * Creates ReportTemplateLoader instances on request from a ReportRepository and a Schedulers, with
 * both dependencies fetched from providers when get() runs rather than when the factory is made.
 */
package app.factory;

import javax.inject.Provider;

import app.domain.repository.ReportRepository;
import app.schedulers.Schedulers;

public final class ReportTemplateLoaderFactory implements dagger.internal.Factory<ReportTemplateLoader> {

    private final Provider<ReportRepository> repositoryProvider;
    private final Provider<Schedulers> schedulersProvider;

    public ReportTemplateLoaderFactory(Provider<ReportRepository> repositoryProvider, Provider<Schedulers> schedulersProvider) {
        this.repositoryProvider = repositoryProvider;
        this.schedulersProvider = schedulersProvider;
    }

    public static ReportTemplateLoaderFactory create(Provider<ReportRepository> repositoryProvider, Provider<Schedulers> schedulersProvider) {
        return new ReportTemplateLoaderFactory(repositoryProvider, schedulersProvider);
    }

    /**
     * Passes the repository first and the schedulers second, as ReportTemplateLoader's constructor
     * expects, and caches nothing between calls.
     */
    @Override
    public ReportTemplateLoader get() {
        return new ReportTemplateLoader(this.repositoryProvider.get(), this.schedulersProvider.get());
    }
}
