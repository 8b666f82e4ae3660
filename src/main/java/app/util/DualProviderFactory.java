/*
 * Dagger factory that builds a JwtDecoder from two providers, one for Gson and one for
 * UserProfileMapper2. Each get call queries both providers and constructs a new decoder, so which
 * instances it receives depends on how those providers are scoped. The static create method only
 * wraps the constructor.
 */
package app.util;

import com.google.gson.Gson;

import app.mapper.UserProfileMapper2;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DualProviderFactory implements Factory<JwtDecoder> {
    private final Provider<Gson> firstProvider;
    private final Provider<UserProfileMapper2> secondProvider;

    public DualProviderFactory(Provider<Gson> firstProvider, Provider<UserProfileMapper2> secondProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    @Override
    public JwtDecoder get() {
        // The order of the arguments must match the JwtDecoder constructor: the Gson first,
        // then the mapper.
        return new JwtDecoder(
                firstProvider.get(),
                secondProvider.get()
        );
    }

    public static DualProviderFactory create(Provider<Gson> firstProvider, Provider<UserProfileMapper2> secondProvider) {
        return new DualProviderFactory(firstProvider, secondProvider);
    }
}
