/*
 * Creates ExportedPdfLoader objects on demand, pairing a ReportRepository with a Schedulers pulled
 * from two providers each time get() runs.
 */
package app.factory;

import javax.inject.Provider;

import app.domain.repository.ReportRepository;
import app.schedulers.Schedulers;

public final class ExportedPdfLoaderFactory implements dagger.internal.Factory<ExportedPdfLoader> {

    private final Provider<ReportRepository> repositoryProvider;
    private final Provider<Schedulers> schedulersProvider;

    public ExportedPdfLoaderFactory(Provider<ReportRepository> repositoryProvider, Provider<Schedulers> schedulersProvider) {
        this.repositoryProvider = repositoryProvider;
        this.schedulersProvider = schedulersProvider;
    }

    public static ExportedPdfLoaderFactory create(Provider<ReportRepository> repositoryProvider, Provider<Schedulers> schedulersProvider) {
        return new ExportedPdfLoaderFactory(repositoryProvider, schedulersProvider);
    }

    /**
     * Returns a new loader per call; whether the repository and schedulers inside it are shared
     * across calls depends only on what the providers return.
     */
    @Override
    public ExportedPdfLoader get() {
        return new ExportedPdfLoader(this.repositoryProvider.get(), this.schedulersProvider.get());
    }
}
