/*
 * Supplies ReportTemplateLoader2 objects, each built from a ReportRepository and a Schedulers
 * taken from providers the factory keeps in final fields.
 */
package app.factory;

import javax.inject.Provider;

import app.domain.repository.ReportRepository;
import app.schedulers.Schedulers;

public final class ReportTemplateLoader2Factory implements dagger.internal.Factory<ReportTemplateLoader2> {

    private final Provider<ReportRepository> repositoryProvider;
    private final Provider<Schedulers> schedulersProvider;

    public ReportTemplateLoader2Factory(Provider<ReportRepository> repositoryProvider, Provider<Schedulers> schedulersProvider) {
        this.repositoryProvider = repositoryProvider;
        this.schedulersProvider = schedulersProvider;
    }

    public static ReportTemplateLoader2Factory create(Provider<ReportRepository> repositoryProvider, Provider<Schedulers> schedulersProvider) {
        return new ReportTemplateLoader2Factory(repositoryProvider, schedulersProvider);
    }

    /**
     * Every call resolves both providers again and returns a distinct loader, so a caller wanting
     * one shared loader must hold on to the result itself.
     */
    @Override
    public ReportTemplateLoader2 get() {
        return new ReportTemplateLoader2(this.repositoryProvider.get(), this.schedulersProvider.get());
    }
}
