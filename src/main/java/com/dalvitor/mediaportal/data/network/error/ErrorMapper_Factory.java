/*
 * Builds ErrorMapper instances for Dagger: get asks the Context provider for a value and passes it
 * to newInstance, which the static create and newInstance entry points also offer.
 */
package com.dalvitor.mediaportal.data.network.error;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ErrorMapper_Factory implements Factory<ErrorMapper> {
  private final Provider<Context> contextProvider;

  public ErrorMapper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ErrorMapper get() {
    // Each call fetches the Context again and constructs a new ErrorMapper, so no instance is
    // cached here.
    return newInstance(contextProvider.get());
  }

  public static ErrorMapper_Factory create(Provider<Context> contextProvider) {
    return new ErrorMapper_Factory(contextProvider);
  }

  public static ErrorMapper newInstance(Context context) {
    return new ErrorMapper(context);
  }
}
