/*
 * Builds a new CustomLinkLoader on each get() call from a ReportRepository and a Schedulers, both
 * taken from providers held since construction; the static create method does the same as calling
 * the constructor.
 */
package app.factory;

import javax.inject.Provider;

import app.domain.repository.ReportRepository;
import app.schedulers.Schedulers;

public final class CustomLinkLoaderFactory implements dagger.internal.Factory<CustomLinkLoader> {

    private final Provider<ReportRepository> repositoryProvider;
    private final Provider<Schedulers> schedulersProvider;

    public CustomLinkLoaderFactory(Provider<ReportRepository> repositoryProvider, Provider<Schedulers> schedulersProvider) {
        this.repositoryProvider = repositoryProvider;
        this.schedulersProvider = schedulersProvider;
    }

    public static CustomLinkLoaderFactory create(Provider<ReportRepository> repositoryProvider, Provider<Schedulers> schedulersProvider) {
        return new CustomLinkLoaderFactory(repositoryProvider, schedulersProvider);
    }

    /**
     * The providers are resolved here, not in the constructor, so each call sees what they return
     * at that moment.
     */
    @Override
    public CustomLinkLoader get() {
        return new CustomLinkLoader(this.repositoryProvider.get(), this.schedulersProvider.get());
    }
}
