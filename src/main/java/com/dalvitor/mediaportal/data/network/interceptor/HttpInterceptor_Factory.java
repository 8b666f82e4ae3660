/*
 * Supplies HttpInterceptor objects to Dagger by holding four providers (session store, Gson,
 * ErrorMapper, Context) and resolving them only when get runs, then passing the results to the
 * constructor through newInstance.
 */
package com.dalvitor.mediaportal.data.network.interceptor;

import android.content.Context;

import com.google.gson.Gson;

import com.dalvitor.mediaportal.data.network.error.ErrorMapper;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.domain.repository.UserSessionStore;

public final class HttpInterceptor_Factory implements Factory<HttpInterceptor> {
  /**
   * Despite its name, this holds the UserSessionStore provider, which feeds the constructor's
   * first argument.
   */
  private final Provider<UserSessionStore> storageRepositoryProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<ErrorMapper> errorMapperProvider;

  private final Provider<Context> contextProvider;

  public HttpInterceptor_Factory(Provider<UserSessionStore> storageRepositoryProvider,
      Provider<Gson> gsonProvider,
      Provider<ErrorMapper> errorMapperProvider, Provider<Context> contextProvider) {
    this.storageRepositoryProvider = storageRepositoryProvider;
    this.gsonProvider = gsonProvider;
    this.errorMapperProvider = errorMapperProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public HttpInterceptor get() {
    // Providers are read in constructor order on every call, so each get builds a new interceptor,
    // and the argument order must match HttpInterceptor's constructor.
    return newInstance(storageRepositoryProvider.get(), gsonProvider.get(), errorMapperProvider.get(), contextProvider.get());
  }

  public static HttpInterceptor_Factory create(
      Provider<UserSessionStore> storageRepositoryProvider,
      Provider<Gson> gsonProvider,
      Provider<ErrorMapper> errorMapperProvider, Provider<Context> contextProvider) {
    // The providers are only stored here, not called, so no dependency is resolved until get runs.
    return new HttpInterceptor_Factory(storageRepositoryProvider, gsonProvider, errorMapperProvider, contextProvider);
  }

  public static HttpInterceptor newInstance(UserSessionStore storageRepository,
      Gson gson, ErrorMapper errorMapper, Context context) {
    return new HttpInterceptor(storageRepository, gson, errorMapper, context);
  }
}
